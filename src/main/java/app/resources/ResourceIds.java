/*
 * Defines integer arrays, each an ordered set of attribute values, and int constants that give
 * positions inside those arrays. A constant named GROUP_n_ATTR_i is only meaningful against
 * STYLEABLE_GROUP_n, and nothing but that naming and the array lengths ties the two together.
 * Nothing is computed or checked at run time; every member is a static final field set when the
 * class loads. The same value often sits in several arrays at different positions, so a position
 * taken from one group cannot be reused against another group's array.
 */
package app.resources;

/**
 * Styleable attribute sets and the position of each attribute within its set.
 * Each GROUP_n_ATTR_i constant is the index of an attribute in STYLEABLE_GROUP_n.
 */
public final class ResourceIds {
  /**
   * Every int here is a compile-time constant, so callers compiled against it embed the number
   * itself and must be recompiled if it changes. As a worked case,
   * STYLEABLE_GROUP_4[GROUP_4_ATTR_19] is STYLEABLE_GROUP_4[19], which is 2130969257. Constants of
   * one group are interleaved with other groups in this list, and that order has no effect on any
   * value.
   */
  public static final int GROUP_4_ATTR_19 = 19;
  /**
   * STYLEABLE_GROUP_10 has 42 entries, so valid positions run from 0 to 41, and GROUP_10_ATTR_41
   * is the highest constant for it.
   */
  public static final int GROUP_10_ATTR_11 = 11;
  /**
   * GROUP_24_ATTR_0 through GROUP_24_ATTR_2 name all three entries of STYLEABLE_GROUP_24.
   */
  public static final int GROUP_24_ATTR_0 = 0;
  /**
   * Position 2 of STYLEABLE_GROUP_44 holds 16844159, and STYLEABLE_GROUP_45 holds the same value
   * at position 1 (GROUP_45_ATTR_1). Using a group 44 position on the group 45 array would read a
   * different entry or run past its three-entry end.
   */
  public static final int GROUP_44_ATTR_2 = 2;
  /**
   * The group 69 constants cover positions 0 to 62 and 65 to 74 of the 75-entry
   * STYLEABLE_GROUP_69.
   */
  public static final int GROUP_69_ATTR_3 = 3;
  public static final int GROUP_69_ATTR_55 = 55;
  public static final int GROUP_4_ATTR_20 = 20;
  public static final int GROUP_10_ATTR_12 = 12;
  public static final int GROUP_24_ATTR_1 = 1;
  /**
   * The group 34 constants start at 1. Position 0 of STYLEABLE_GROUP_34 (16843277) and position 6
   * have no named constant.
   */
  public static final int GROUP_34_ATTR_1 = 1;
  public static final int GROUP_44_ATTR_3 = 3;
  public static final int GROUP_69_ATTR_4 = 4;
  public static final int GROUP_69_ATTR_56 = 56;
  public static final int GROUP_4_ATTR_21 = 21;
  public static final int GROUP_10_ATTR_13 = 13;
  public static final int GROUP_24_ATTR_2 = 2;
  public static final int GROUP_34_ATTR_2 = 2;
  public static final int GROUP_44_ATTR_4 = 4;
  public static final int GROUP_69_ATTR_5 = 5;
  public static final int GROUP_69_ATTR_57 = 57;
  public static final int GROUP_4_ATTR_22 = 22;
  public static final int GROUP_10_ATTR_14 = 14;
  public static final int GROUP_34_ATTR_3 = 3;
  /**
   * STYLEABLE_GROUP_52 holds one value, so 0 is its only valid position. That value, 2130969501,
   * is also at position 1 of STYLEABLE_GROUP_14.
   */
  public static final int GROUP_52_ATTR_0 = 0;
  public static final int GROUP_69_ATTR_6 = 6;
  public static final int GROUP_69_ATTR_58 = 58;
  public static final int GROUP_4_ATTR_23 = 23;
  public static final int GROUP_10_ATTR_15 = 15;
  public static final int GROUP_34_ATTR_4 = 4;
  /**
   * GROUP_45_ATTR_0 to GROUP_45_ATTR_2 name every entry of the three-entry STYLEABLE_GROUP_45.
   */
  public static final int GROUP_45_ATTR_0 = 0;
  public static final int GROUP_69_ATTR_7 = 7;
  public static final int GROUP_69_ATTR_59 = 59;
  public static final int GROUP_4_ATTR_24 = 24;
  public static final int GROUP_10_ATTR_16 = 16;
  public static final int GROUP_34_ATTR_5 = 5;
  public static final int GROUP_45_ATTR_1 = 1;
  public static final int GROUP_69_ATTR_8 = 8;
  public static final int GROUP_69_ATTR_60 = 60;
  public static final int GROUP_4_ATTR_25 = 25;
  public static final int GROUP_10_ATTR_17 = 17;
  /**
   * This constant is 7 rather than 6 because position 6 of STYLEABLE_GROUP_34 is not named.
   * Inserting or removing an array entry before position 7 shifts this and every later group 34
   * position, so each of those constants would need the same shift.
   */
  public static final int GROUP_34_ATTR_7 = 7;
  public static final int GROUP_45_ATTR_2 = 2;
  public static final int GROUP_69_ATTR_9 = 9;
  public static final int GROUP_69_ATTR_61 = 61;
  public static final int GROUP_4_ATTR_26 = 26;
  public static final int GROUP_10_ATTR_18 = 18;
  public static final int GROUP_34_ATTR_8 = 8;
  /**
   * STYLEABLE_GROUP_55 has exactly one entry, 2130968689. Any index other than GROUP_55_ATTR_0
   * throws ArrayIndexOutOfBoundsException.
   */
  public static final int GROUP_55_ATTR_0 = 0;
  public static final int GROUP_69_ATTR_10 = 10;
  public static final int GROUP_69_ATTR_62 = 62;
  /**
   * This is the last valid position of the 28-entry STYLEABLE_GROUP_4, and it reads 2130970125.
   */
  public static final int GROUP_4_ATTR_27 = 27;
  public static final int GROUP_10_ATTR_19 = 19;
  public static final int GROUP_34_ATTR_9 = 9;
  public static final int GROUP_69_ATTR_11 = 11;
  /**
   * The group 69 numbering jumps from 62 to 65. STYLEABLE_GROUP_69[63] and [64] are 2130969789 and
   * 2130969800, the same pair that makes up all of STYLEABLE_GROUP_41, and no constant in this
   * class names those two positions.
   */
  public static final int GROUP_69_ATTR_65 = 65;
  public static final int GROUP_10_ATTR_20 = 20;
  /**
   * GROUP_30_ATTR_0 to GROUP_30_ATTR_6 name all seven entries of STYLEABLE_GROUP_30.
   */
  public static final int GROUP_30_ATTR_0 = 0;
  public static final int GROUP_34_ATTR_10 = 10;
  /**
   * GROUP_47_ATTR_0 to GROUP_47_ATTR_4 cover all five entries of STYLEABLE_GROUP_47.
   */
  public static final int GROUP_47_ATTR_0 = 0;
  public static final int GROUP_69_ATTR_12 = 12;
  public static final int GROUP_69_ATTR_66 = 66;
  public static final int GROUP_10_ATTR_21 = 21;
  public static final int GROUP_30_ATTR_1 = 1;
  public static final int GROUP_47_ATTR_1 = 1;
  public static final int GROUP_69_ATTR_13 = 13;
  public static final int GROUP_69_ATTR_67 = 67;
  public static final int GROUP_10_ATTR_22 = 22;
  public static final int GROUP_30_ATTR_2 = 2;
  /**
   * The ten entries of STYLEABLE_GROUP_35 are named by GROUP_35_ATTR_0 through GROUP_35_ATTR_9.
   */
  public static final int GROUP_35_ATTR_0 = 0;
  public static final int GROUP_47_ATTR_2 = 2;
  /**
   * The group 58 constants run from 0 to 9, matching the ten entries of STYLEABLE_GROUP_58.
   */
  public static final int GROUP_58_ATTR_0 = 0;
  public static final int GROUP_69_ATTR_14 = 14;
  public static final int GROUP_69_ATTR_68 = 68;
  /**
   * Group 7 has only GROUP_7_ATTR_0 and GROUP_7_ATTR_2. STYLEABLE_GROUP_7 has five entries, so
   * positions 1, 3 and 4 have no name.
   */
  public static final int GROUP_7_ATTR_0 = 0;
  public static final int GROUP_10_ATTR_23 = 23;
  public static final int GROUP_30_ATTR_3 = 3;
  public static final int GROUP_35_ATTR_1 = 1;
  public static final int GROUP_47_ATTR_3 = 3;
  public static final int GROUP_58_ATTR_1 = 1;
  public static final int GROUP_69_ATTR_15 = 15;
  public static final int GROUP_69_ATTR_69 = 69;
  public static final int GROUP_7_ATTR_2 = 2;
  public static final int GROUP_10_ATTR_24 = 24;
  public static final int GROUP_30_ATTR_4 = 4;
  public static final int GROUP_35_ATTR_2 = 2;
  public static final int GROUP_47_ATTR_4 = 4;
  public static final int GROUP_58_ATTR_2 = 2;
  public static final int GROUP_69_ATTR_16 = 16;
  public static final int GROUP_69_ATTR_70 = 70;
  public static final int GROUP_10_ATTR_25 = 25;
  public static final int GROUP_30_ATTR_5 = 5;
  public static final int GROUP_35_ATTR_3 = 3;
  public static final int GROUP_58_ATTR_3 = 3;
  public static final int GROUP_69_ATTR_17 = 17;
  public static final int GROUP_69_ATTR_71 = 71;
  /**
   * The group 8 constants cover positions 0 to 22 and position 24 of the 25-entry
   * STYLEABLE_GROUP_8. Position 23, which holds 2130969800, is not named.
   */
  public static final int GROUP_8_ATTR_0 = 0;
  public static final int GROUP_10_ATTR_26 = 26;
  public static final int GROUP_30_ATTR_6 = 6;
  public static final int GROUP_35_ATTR_4 = 4;
  /**
   * STYLEABLE_GROUP_48 has twelve entries, named by GROUP_48_ATTR_0 through GROUP_48_ATTR_11.
   */
  public static final int GROUP_48_ATTR_0 = 0;
  public static final int GROUP_58_ATTR_4 = 4;
  public static final int GROUP_69_ATTR_18 = 18;
  public static final int GROUP_69_ATTR_72 = 72;
  public static final int GROUP_8_ATTR_1 = 1;
  public static final int GROUP_10_ATTR_27 = 27;
  public static final int GROUP_35_ATTR_5 = 5;
  public static final int GROUP_48_ATTR_1 = 1;
  public static final int GROUP_58_ATTR_5 = 5;
  public static final int GROUP_69_ATTR_19 = 19;
  public static final int GROUP_69_ATTR_73 = 73;
  public static final int GROUP_8_ATTR_2 = 2;
  public static final int GROUP_10_ATTR_28 = 28;
  /**
   * The group 31 constants cover positions 0 to 19 and 21 to 23 of the 24-entry
   * STYLEABLE_GROUP_31.
   */
  public static final int GROUP_31_ATTR_0 = 0;
  public static final int GROUP_35_ATTR_6 = 6;
  public static final int GROUP_48_ATTR_2 = 2;
  public static final int GROUP_58_ATTR_6 = 6;
  public static final int GROUP_69_ATTR_20 = 20;
  public static final int GROUP_69_ATTR_74 = 74;
  public static final int GROUP_8_ATTR_3 = 3;
  public static final int GROUP_10_ATTR_29 = 29;
  public static final int GROUP_31_ATTR_1 = 1;
  public static final int GROUP_35_ATTR_7 = 7;
  public static final int GROUP_48_ATTR_3 = 3;
  public static final int GROUP_58_ATTR_7 = 7;
  public static final int GROUP_69_ATTR_21 = 21;
  public static final int GROUP_8_ATTR_4 = 4;
  public static final int GROUP_10_ATTR_30 = 30;
  public static final int GROUP_31_ATTR_2 = 2;
  public static final int GROUP_35_ATTR_8 = 8;
  public static final int GROUP_48_ATTR_4 = 4;
  public static final int GROUP_58_ATTR_8 = 8;
  public static final int GROUP_69_ATTR_22 = 22;
  /**
   * GROUP_70_ATTR_0 to GROUP_70_ATTR_2 span the whole three-entry STYLEABLE_GROUP_70.
   */
  public static final int GROUP_70_ATTR_0 = 0;
  public static final int GROUP_8_ATTR_5 = 5;
  public static final int GROUP_10_ATTR_31 = 31;
  public static final int GROUP_31_ATTR_3 = 3;
  public static final int GROUP_35_ATTR_9 = 9;
  public static final int GROUP_48_ATTR_5 = 5;
  public static final int GROUP_58_ATTR_9 = 9;
  public static final int GROUP_69_ATTR_23 = 23;
  public static final int GROUP_70_ATTR_1 = 1;
  public static final int GROUP_8_ATTR_6 = 6;
  public static final int GROUP_10_ATTR_32 = 32;
  public static final int GROUP_31_ATTR_4 = 4;
  public static final int GROUP_48_ATTR_6 = 6;
  public static final int GROUP_69_ATTR_24 = 24;
  public static final int GROUP_70_ATTR_2 = 2;
  public static final int GROUP_8_ATTR_7 = 7;
  public static final int GROUP_10_ATTR_33 = 33;
  public static final int GROUP_31_ATTR_5 = 5;
  public static final int GROUP_48_ATTR_7 = 7;
  public static final int GROUP_69_ATTR_25 = 25;
  public static final int GROUP_8_ATTR_8 = 8;
  public static final int GROUP_10_ATTR_34 = 34;
  public static final int GROUP_31_ATTR_6 = 6;
  /**
   * STYLEABLE_GROUP_37 has eleven entries. Its constants name every position except 5.
   */
  public static final int GROUP_37_ATTR_0 = 0;
  public static final int GROUP_48_ATTR_8 = 8;
  /**
   * The group 60 constants start at 2 and end at 6, so positions 0, 1 and 7 of the eight-entry
   * STYLEABLE_GROUP_60 are not named.
   */
  public static final int GROUP_60_ATTR_2 = 2;
  public static final int GROUP_69_ATTR_26 = 26;
  public static final int GROUP_8_ATTR_9 = 9;
  public static final int GROUP_10_ATTR_35 = 35;
  public static final int GROUP_31_ATTR_7 = 7;
  public static final int GROUP_37_ATTR_1 = 1;
  public static final int GROUP_48_ATTR_9 = 9;
  public static final int GROUP_60_ATTR_3 = 3;
  public static final int GROUP_69_ATTR_27 = 27;
  public static final int GROUP_8_ATTR_10 = 10;
  public static final int GROUP_10_ATTR_36 = 36;
  public static final int GROUP_31_ATTR_8 = 8;
  public static final int GROUP_37_ATTR_2 = 2;
  public static final int GROUP_48_ATTR_10 = 10;
  public static final int GROUP_60_ATTR_4 = 4;
  public static final int GROUP_69_ATTR_28 = 28;
  public static final int GROUP_8_ATTR_11 = 11;
  public static final int GROUP_10_ATTR_37 = 37;
  public static final int GROUP_31_ATTR_9 = 9;
  public static final int GROUP_37_ATTR_3 = 3;
  public static final int GROUP_48_ATTR_11 = 11;
  public static final int GROUP_60_ATTR_5 = 5;
  public static final int GROUP_69_ATTR_29 = 29;
  public static final int GROUP_8_ATTR_12 = 12;
  /**
   * This follows GROUP_10_ATTR_37 with nothing for 38, so position 38 of STYLEABLE_GROUP_10
   * (2130969800) has no name.
   */
  public static final int GROUP_10_ATTR_39 = 39;
  public static final int GROUP_31_ATTR_10 = 10;
  public static final int GROUP_37_ATTR_4 = 4;
  public static final int GROUP_60_ATTR_6 = 6;
  public static final int GROUP_69_ATTR_30 = 30;
  public static final int GROUP_8_ATTR_13 = 13;
  public static final int GROUP_10_ATTR_40 = 40;
  public static final int GROUP_31_ATTR_11 = 11;
  public static final int GROUP_37_ATTR_6 = 6;
  /**
   * STYLEABLE_GROUP_49 has 24 entries, and the constants 0 to 23 cover them all.
   * STYLEABLE_GROUP_49[GROUP_49_ATTR_2], STYLEABLE_GROUP_31[GROUP_31_ATTR_10] and
   * STYLEABLE_GROUP_63[GROUP_63_ATTR_6] all read 2130969085, each from a different position.
   */
  public static final int GROUP_49_ATTR_0 = 0;
  public static final int GROUP_69_ATTR_31 = 31;
  /**
   * GROUP_3_ATTR_0 to GROUP_3_ATTR_2 select the three consecutive values 2130969430 to 2130969432.
   */
  public static final int GROUP_3_ATTR_0 = 0;
  public static final int GROUP_8_ATTR_14 = 14;
  public static final int GROUP_10_ATTR_41 = 41;
  public static final int GROUP_31_ATTR_12 = 12;
  public static final int GROUP_37_ATTR_7 = 7;
  public static final int GROUP_49_ATTR_1 = 1;
  public static final int GROUP_69_ATTR_32 = 32;
  public static final int GROUP_3_ATTR_1 = 1;
  public static final int GROUP_8_ATTR_15 = 15;
  public static final int GROUP_31_ATTR_13 = 13;
  public static final int GROUP_37_ATTR_8 = 8;
  public static final int GROUP_49_ATTR_2 = 2;
  public static final int GROUP_69_ATTR_33 = 33;
  public static final int GROUP_3_ATTR_2 = 2;
  public static final int GROUP_8_ATTR_16 = 16;
  public static final int GROUP_31_ATTR_14 = 14;
  public static final int GROUP_37_ATTR_9 = 9;
  public static final int GROUP_49_ATTR_3 = 3;
  /**
   * GROUP_63_ATTR_0 through GROUP_63_ATTR_9 match the ten entries of STYLEABLE_GROUP_63.
   */
  public static final int GROUP_63_ATTR_0 = 0;
  public static final int GROUP_69_ATTR_34 = 34;
  public static final int GROUP_8_ATTR_17 = 17;
  public static final int GROUP_31_ATTR_15 = 15;
  public static final int GROUP_37_ATTR_10 = 10;
  public static final int GROUP_49_ATTR_4 = 4;
  public static final int GROUP_63_ATTR_1 = 1;
  public static final int GROUP_69_ATTR_35 = 35;
  public static final int GROUP_4_ATTR_0 = 0;
  public static final int GROUP_8_ATTR_18 = 18;
  /**
   * STYLEABLE_GROUP_13 has two entries, and both are named here.
   */
  public static final int GROUP_13_ATTR_0 = 0;
  public static final int GROUP_31_ATTR_16 = 16;
  public static final int GROUP_49_ATTR_5 = 5;
  public static final int GROUP_63_ATTR_2 = 2;
  public static final int GROUP_69_ATTR_36 = 36;
  public static final int GROUP_4_ATTR_1 = 1;
  public static final int GROUP_8_ATTR_19 = 19;
  public static final int GROUP_13_ATTR_1 = 1;
  public static final int GROUP_31_ATTR_17 = 17;
  public static final int GROUP_49_ATTR_6 = 6;
  public static final int GROUP_63_ATTR_3 = 3;
  public static final int GROUP_69_ATTR_37 = 37;
  public static final int GROUP_4_ATTR_2 = 2;
  public static final int GROUP_8_ATTR_20 = 20;
  public static final int GROUP_31_ATTR_18 = 18;
  /**
   * STYLEABLE_GROUP_39 has five entries, but its constants stop at 3. Position 4 (2130969356) has
   * no name.
   */
  public static final int GROUP_39_ATTR_0 = 0;
  public static final int GROUP_49_ATTR_7 = 7;
  public static final int GROUP_63_ATTR_4 = 4;
  public static final int GROUP_69_ATTR_38 = 38;
  public static final int GROUP_4_ATTR_3 = 3;
  public static final int GROUP_8_ATTR_21 = 21;
  /**
   * GROUP_14_ATTR_0 to GROUP_14_ATTR_2 cover STYLEABLE_GROUP_14. Position 1 holds the single value
   * of STYLEABLE_GROUP_52.
   */
  public static final int GROUP_14_ATTR_0 = 0;
  public static final int GROUP_31_ATTR_19 = 19;
  public static final int GROUP_39_ATTR_1 = 1;
  public static final int GROUP_49_ATTR_8 = 8;
  public static final int GROUP_63_ATTR_5 = 5;
  public static final int GROUP_69_ATTR_39 = 39;
  public static final int GROUP_4_ATTR_4 = 4;
  public static final int GROUP_8_ATTR_22 = 22;
  public static final int GROUP_14_ATTR_1 = 1;
  /**
   * This is 21 because position 20 of STYLEABLE_GROUP_31 (2130969800) has no group 31 constant.
   */
  public static final int GROUP_31_ATTR_21 = 21;
  public static final int GROUP_39_ATTR_2 = 2;
  public static final int GROUP_49_ATTR_9 = 9;
  public static final int GROUP_63_ATTR_6 = 6;
  public static final int GROUP_69_ATTR_40 = 40;
  public static final int GROUP_4_ATTR_5 = 5;
  /**
   * This is the last position of STYLEABLE_GROUP_8 and reads 2130969812. The value 24 skips 23.
   */
  public static final int GROUP_8_ATTR_24 = 24;
  public static final int GROUP_14_ATTR_2 = 2;
  public static final int GROUP_31_ATTR_22 = 22;
  public static final int GROUP_39_ATTR_3 = 3;
  public static final int GROUP_49_ATTR_10 = 10;
  public static final int GROUP_63_ATTR_7 = 7;
  public static final int GROUP_69_ATTR_41 = 41;
  public static final int GROUP_4_ATTR_6 = 6;
  public static final int GROUP_31_ATTR_23 = 23;
  public static final int GROUP_49_ATTR_11 = 11;
  public static final int GROUP_63_ATTR_8 = 8;
  public static final int GROUP_69_ATTR_42 = 42;
  public static final int GROUP_4_ATTR_7 = 7;
  /**
   * Group 9 has only this constant, although STYLEABLE_GROUP_9 holds eleven consecutive values
   * from 2130968753 to 2130968763.
   */
  public static final int GROUP_9_ATTR_0 = 0;
  /**
   * GROUP_40_ATTR_0 and GROUP_40_ATTR_1 name both entries of STYLEABLE_GROUP_40.
   */
  public static final int GROUP_40_ATTR_0 = 0;
  public static final int GROUP_49_ATTR_12 = 12;
  public static final int GROUP_63_ATTR_9 = 9;
  public static final int GROUP_69_ATTR_43 = 43;
  public static final int GROUP_4_ATTR_8 = 8;
  public static final int GROUP_32_ATTR_0 = 0;
  public static final int GROUP_40_ATTR_1 = 1;
  public static final int GROUP_49_ATTR_13 = 13;
  public static final int GROUP_69_ATTR_44 = 44;
  public static final int GROUP_4_ATTR_9 = 9;
  public static final int GROUP_10_ATTR_0 = 0;
  public static final int GROUP_32_ATTR_1 = 1;
  public static final int GROUP_49_ATTR_14 = 14;
  /**
   * STYLEABLE_GROUP_64 has a single entry, 2130970147, so this 0 is its only valid index.
   */
  public static final int GROUP_64_ATTR_0 = 0;
  public static final int GROUP_69_ATTR_45 = 45;
  public static final int GROUP_4_ATTR_10 = 10;
  public static final int GROUP_10_ATTR_1 = 1;
  public static final int GROUP_32_ATTR_2 = 2;
  /**
   * GROUP_41_ATTR_0 and GROUP_41_ATTR_1 read 2130969789 and 2130969800. The same two values sit at
   * positions 37 and 38 of STYLEABLE_GROUP_10, so the positions differ by group.
   */
  public static final int GROUP_41_ATTR_0 = 0;
  public static final int GROUP_49_ATTR_15 = 15;
  public static final int GROUP_69_ATTR_46 = 46;
  public static final int GROUP_4_ATTR_11 = 11;
  /**
   * This is 3 because position 2 of STYLEABLE_GROUP_10 (16842904) has no group 10 constant.
   */
  public static final int GROUP_10_ATTR_3 = 3;
  /**
   * GROUP_19_ATTR_0 and GROUP_19_ATTR_1 span the two-entry STYLEABLE_GROUP_19.
   */
  public static final int GROUP_19_ATTR_0 = 0;
  public static final int GROUP_32_ATTR_3 = 3;
  public static final int GROUP_41_ATTR_1 = 1;
  public static final int GROUP_49_ATTR_16 = 16;
  public static final int GROUP_69_ATTR_47 = 47;
  public static final int GROUP_4_ATTR_12 = 12;
  public static final int GROUP_10_ATTR_4 = 4;
  public static final int GROUP_19_ATTR_1 = 1;
  public static final int GROUP_32_ATTR_4 = 4;
  public static final int GROUP_49_ATTR_17 = 17;
  public static final int GROUP_69_ATTR_48 = 48;
  public static final int GROUP_4_ATTR_13 = 13;
  public static final int GROUP_10_ATTR_5 = 5;
  public static final int GROUP_32_ATTR_5 = 5;
  /**
   * GROUP_42_ATTR_0 and GROUP_42_ATTR_1 name both entries of STYLEABLE_GROUP_42.
   */
  public static final int GROUP_42_ATTR_0 = 0;
  public static final int GROUP_49_ATTR_18 = 18;
  public static final int GROUP_69_ATTR_49 = 49;
  public static final int GROUP_4_ATTR_14 = 14;
  public static final int GROUP_10_ATTR_6 = 6;
  public static final int GROUP_42_ATTR_1 = 1;
  public static final int GROUP_49_ATTR_19 = 19;
  /**
   * STYLEABLE_GROUP_68 holds only 2130969999, so 0 is its sole position.
   */
  public static final int GROUP_68_ATTR_0 = 0;
  public static final int GROUP_69_ATTR_50 = 50;
  public static final int GROUP_4_ATTR_15 = 15;
  public static final int GROUP_10_ATTR_7 = 7;
  /**
   * STYLEABLE_GROUP_21 holds one value, 2130968681, which is also position 0 of
   * STYLEABLE_GROUP_19.
   */
  public static final int GROUP_21_ATTR_0 = 0;
  /**
   * Group 33 has constants only for positions 0, 2, 4 and 7 of its eight-entry array.
   */
  public static final int GROUP_33_ATTR_0 = 0;
  public static final int GROUP_49_ATTR_20 = 20;
  public static final int GROUP_69_ATTR_51 = 51;
  public static final int GROUP_4_ATTR_16 = 16;
  public static final int GROUP_10_ATTR_8 = 8;
  public static final int GROUP_33_ATTR_2 = 2;
  public static final int GROUP_49_ATTR_21 = 21;
  /**
   * GROUP_69_ATTR_0 to GROUP_69_ATTR_2 are declared after higher group 69 positions. This is
   * harmless, since each constant's value is independent of where it is declared.
   */
  public static final int GROUP_69_ATTR_0 = 0;
  public static final int GROUP_69_ATTR_52 = 52;
  public static final int GROUP_4_ATTR_17 = 17;
  public static final int GROUP_10_ATTR_9 = 9;
  public static final int GROUP_33_ATTR_4 = 4;
  /**
   * GROUP_44_ATTR_0 to GROUP_44_ATTR_4 cover all five entries of STYLEABLE_GROUP_44.
   */
  public static final int GROUP_44_ATTR_0 = 0;
  public static final int GROUP_49_ATTR_22 = 22;
  public static final int GROUP_69_ATTR_1 = 1;
  public static final int GROUP_69_ATTR_53 = 53;
  public static final int GROUP_4_ATTR_18 = 18;
  public static final int GROUP_10_ATTR_10 = 10;
  public static final int GROUP_33_ATTR_7 = 7;
  public static final int GROUP_44_ATTR_1 = 1;
  public static final int GROUP_49_ATTR_23 = 23;
  public static final int GROUP_69_ATTR_2 = 2;
  /**
   * This is the last index constant. Every constant declared above is at least 0 and below the
   * length of its own group's array.
   */
  public static final int GROUP_69_ATTR_54 = 54;

  /**
   * static final fixes only the array reference, not its contents. Elements can still be written,
   * and every reader sees the same array instance. This array holds nine entries.
   */
  public static final int[] STYLEABLE_GROUP_1 = new int[]{
      16842964,
      16843919,
      16844096,
      2130969085,
      2130969114,
      2130969434,
      2130969435,
      2130969436,
      2130969874
  };
  public static final int[] STYLEABLE_GROUP_2 = new int[]{
      2130969865,
      2130969866,
      2130969870,
      2130969871
  };
  /**
   * These are three consecutive values, each named by a group 3 constant.
   */
  public static final int[] STYLEABLE_GROUP_3 = new int[]{
      2130969430,
      2130969431,
      2130969432
  };
  /**
   * This array has 28 entries. Positions 0 to 18 run from 2130968637 to 2130968676, and every
   * position 0 to 27 has a group 4 constant.
   */
  public static final int[] STYLEABLE_GROUP_4 = new int[]{
      2130968637,
      2130968649,
      2130968659,
      2130968660,
      2130968661,
      2130968662,
      2130968663,
      2130968664,
      2130968666,
      2130968667,
      2130968668,
      2130968669,
      2130968670,
      2130968671,
      2130968672,
      2130968673,
      2130968674,
      2130968675,
      2130968676,
      2130969257,
      2130969258,
      2130969354,
      2130969543,
      2130969547,
      2130969679,
      2130969682,
      2130970124,
      2130970125
  };
  /**
   * This array has sixteen entries, with the single smaller value 16843065 first.
   */
  public static final int[] STYLEABLE_GROUP_5 = new int[]{
      16843065,
      2130969242,
      2130969294,
      2130969297,
      2130969302,
      2130969587,
      2130969813,
      2130969815,
      2130970074,
      2130970077,
      2130970094,
      2130970136,
      2130970142,
      2130970144,
      2130970145,
      2130970146
  };
  /**
   * This array has seventeen entries. Position 2 holds 2130969085, a value shared with eight other
   * arrays here.
   */
  public static final int[] STYLEABLE_GROUP_6 = new int[]{
      2130968616,
      2130968657,
      2130969085,
      2130969148,
      2130969149,
      2130969150,
      2130969151,
      2130969152,
      2130969153,
      2130969154,
      2130969246,
      2130969583,
      2130969672,
      2130969695,
      2130969697,
      2130969698,
      2130969763
  };
  /**
   * This array has five entries. Positions 3 and 4 hold 2130969789 and 2130969800, the two values
   * of STYLEABLE_GROUP_41.
   */
  public static final int[] STYLEABLE_GROUP_7 = new int[]{
      16843072,
      2130968906,
      2130969317,
      2130969789,
      2130969800
  };
  /**
   * This array has 25 entries. Its first five values are also the first five of
   * STYLEABLE_GROUP_60, so GROUP_60_ATTR_2 to GROUP_60_ATTR_4 and positions 2 to 4 here read the
   * same values.
   */
  public static final int[] STYLEABLE_GROUP_8 = new int[]{
      16843039,
      16843040,
      16843840,
      2130968657,
      2130968683,
      2130968684,
      2130968685,
      2130968686,
      2130968687,
      2130968688,
      2130968690,
      2130968691,
      2130968692,
      2130968693,
      2130969218,
      2130969467,
      2130969468,
      2130969469,
      2130969695,
      2130969697,
      2130969698,
      2130969702,
      2130969789,
      2130969800,
      2130969812
  };
  /**
   * This array has eleven consecutive values. Only position 0 has a constant.
   */
  public static final int[] STYLEABLE_GROUP_9 = new int[]{
      2130968753,
      2130968754,
      2130968755,
      2130968756,
      2130968757,
      2130968758,
      2130968759,
      2130968760,
      2130968761,
      2130968762,
      2130968763
  };
  /**
   * At 42 entries, this is the second longest array after STYLEABLE_GROUP_69. Positions 0 to 6
   * hold the smaller values.
   */
  public static final int[] STYLEABLE_GROUP_10 = new int[]{
      16842804,
      16842901,
      16842904,
      16842923,
      16843039,
      16843087,
      16843237,
      2130968774,
      2130968775,
      2130968779,
      2130968780,
      2130968783,
      2130968784,
      2130968785,
      2130968787,
      2130968788,
      2130968789,
      2130968790,
      2130968791,
      2130968792,
      2130968793,
      2130968798,
      2130968799,
      2130968800,
      2130968802,
      2130968817,
      2130968818,
      2130968819,
      2130968820,
      2130968821,
      2130968822,
      2130968823,
      2130969102,
      2130969243,
      2130969273,
      2130969278,
      2130969765,
      2130969789,
      2130969800,
      2130969818,
      2130969994,
      2130970009
  };
  /**
   * This array has seven entries.
   */
  public static final int[] STYLEABLE_GROUP_11 = new int[]{
      2130968773,
      2130968794,
      2130968795,
      2130968796,
      2130969786,
      2130969830,
      2130969831
  };
  public static final int[] STYLEABLE_GROUP_12 = new int[]{
      2130969293,
      2130969296,
      2130969298,
      2130969300,
      2130969301
  };
  /**
   * This array has two entries: 2130968813 and 2130968816.
   */
  public static final int[] STYLEABLE_GROUP_13 = new int[]{
      2130968813,
      2130968816
  };
  /**
   * This array has three entries. Position 1 equals the sole value of STYLEABLE_GROUP_52.
   */
  public static final int[] STYLEABLE_GROUP_14 = new int[]{
      2130968814,
      2130969501,
      2130969787
  };
  /**
   * This array has 33 entries. Positions 7 to 17 run consecutively from 2130969125 to 2130969135.
   */
  public static final int[] STYLEABLE_GROUP_15 = new int[]{
      2130968829,
      2130968830,
      2130968831,
      2130968832,
      2130968833,
      2130968834,
      2130968947,
      2130969125,
      2130969126,
      2130969127,
      2130969128,
      2130969129,
      2130969130,
      2130969131,
      2130969132,
      2130969133,
      2130969134,
      2130969135,
      2130969147,
      2130969213,
      2130969546,
      2130969773,
      2130969775,
      2130969875,
      2130969886,
      2130969888,
      2130970044,
      2130970046,
      2130970047,
      2130970054,
      2130970055,
      2130970058,
      2130970061
  };
  public static final int[] STYLEABLE_GROUP_16 = new int[]{
      2130969368,
      2130969369
  };
  public static final int[] STYLEABLE_GROUP_17 = new int[]{
      2130968657,
      2130969695,
      2130969702
  };
  public static final int[] STYLEABLE_GROUP_18 = new int[]{
      2130968828,
      2130969085,
      2130969137,
      2130969138,
      2130969243,
      2130969818,
      2130969822
  };
  /**
   * This array has two entries. Its first value alone makes up STYLEABLE_GROUP_21.
   */
  public static final int[] STYLEABLE_GROUP_19 = new int[]{
      2130968681,
      2130968682
  };
  /**
   * This array has seventeen entries, and only the first is below 2130968576.
   */
  public static final int[] STYLEABLE_GROUP_20 = new int[]{
      16842766,
      2130968657,
      2130968658,
      2130968700,
      2130969085,
      2130969102,
      2130969155,
      2130969156,
      2130969243,
      2130969259,
      2130969545,
      2130969734,
      2130969765,
      2130969789,
      2130969800,
      2130969818,
      2130970116
  };
  public static final int[] STYLEABLE_GROUP_21 = new int[]{
      2130968681
  };
  public static final int[] STYLEABLE_GROUP_22 = new int[]{
      2130968657,
      2130969465,
      2130969467,
      2130969468,
      2130969469
  };
  public static final int[] STYLEABLE_GROUP_23 = new int[]{
      2130969254,
      2130969439
  };
  /**
   * This array has three entries, each named by a group 24 constant.
   */
  public static final int[] STYLEABLE_GROUP_24 = new int[]{
      16843017,
      16843264,
      2130969215
  };
  public static final int[] STYLEABLE_GROUP_25 = new int[]{
      2130969465,
      2130969467,
      2130969468,
      2130969469,
      2130969695,
      2130969697,
      2130969698,
      2130969700,
      2130969702
  };
  public static final int[] STYLEABLE_GROUP_26 = new int[]{
      2130969292,
      2130969299,
      2130970090,
      2130970092,
      2130970093
  };
  public static final int[] STYLEABLE_GROUP_27 = new int[]{
      2130968914,
      2130968915,
      2130968930,
      2130969297,
      2130969301
  };
  public static final int[] STYLEABLE_GROUP_28 = new int[]{
      2130968650,
      2130968651,
      2130968652,
      2130968653,
      2130968657
  };
  /**
   * This array has six consecutive values, from 2130969470 to 2130969475.
   */
  public static final int[] STYLEABLE_GROUP_29 = new int[]{
      2130969470,
      2130969471,
      2130969472,
      2130969473,
      2130969474,
      2130969475
  };
  /**
   * This array has seven entries, all named by the group 30 constants.
   */
  public static final int[] STYLEABLE_GROUP_30 = new int[]{
      16843296,
      16843916,
      2130969077,
      2130969825,
      2130969826,
      2130969827,
      2130969828
  };
  /**
   * This array has 24 entries. Positions 2 to 5 hold 16843191 to 16843194, the same values that
   * open STYLEABLE_GROUP_35.
   */
  public static final int[] STYLEABLE_GROUP_31 = new int[]{
      16842964,
      16843014,
      16843191,
      16843192,
      16843193,
      16843194,
      16843237,
      2130968657,
      2130968658,
      2130968957,
      2130969085,
      2130969272,
      2130969274,
      2130969276,
      2130969277,
      2130969279,
      2130969280,
      2130969690,
      2130969765,
      2130969789,
      2130969800,
      2130969877,
      2130969878,
      2130970060
  };
  /**
   * This array has six entries. It shares its first two values, 16842766 and 16843027, with
   * STYLEABLE_GROUP_33.
   */
  public static final int[] STYLEABLE_GROUP_32 = new int[]{
      16842766,
      16843027,
      2130968733,
      2130969304,
      2130969789,
      2130969800
  };
  /**
   * This array has eight entries, of which only positions 0, 2, 4 and 7 are named.
   */
  public static final int[] STYLEABLE_GROUP_33 = new int[]{
      16842766,
      16843027,
      2130968772,
      2130969304,
      2130969786,
      2130969789,
      2130969800,
      2130969831
  };
  /**
   * This array has eleven entries, and the group 34 constants skip positions 0 and 6.
   */
  public static final int[] STYLEABLE_GROUP_34 = new int[]{
      16843277,
      2130968657,
      2130969035,
      2130969036,
      2130969037,
      2130969038,
      2130969678,
      2130969749,
      2130970162,
      2130970163,
      2130970164
  };
  /**
   * This array has ten entries, each named by a group 35 constant.
   */
  public static final int[] STYLEABLE_GROUP_35 = new int[]{
      16843191,
      16843192,
      16843193,
      16843194,
      2130969314,
      2130969328,
      2130969329,
      2130969336,
      2130969337,
      2130969342
  };
  public static final int[] STYLEABLE_GROUP_36 = new int[]{
      16843237,
      2130968748,
      2130968774,
      2130968776,
      2130968777,
      2130968778,
      2130968779,
      2130969765,
      2130969789,
      2130969800,
      2130969867,
      2130969877,
      2130969878
  };
  /**
   * This array has eleven entries. Position 5 (2130968736) and position 10 (2130970118) are the
   * two values of STYLEABLE_GROUP_40.
   */
  public static final int[] STYLEABLE_GROUP_37 = new int[]{
      16843015,
      2130968725,
      2130968727,
      2130968729,
      2130968730,
      2130968736,
      2130968765,
      2130968781,
      2130969103,
      2130969110,
      2130970118
  };
  public static final int[] STYLEABLE_GROUP_38 = new int[]{
      2130969868,
      2130969869
  };
  public static final int[] STYLEABLE_GROUP_39 = new int[]{
      2130969052,
      2130969054,
      2130969055,
      2130969057,
      2130969356
  };
  /**
   * Both values also appear in STYLEABLE_GROUP_37, at positions 5 and 10.
   */
  public static final int[] STYLEABLE_GROUP_40 = new int[]{
      2130968736,
      2130970118
  };
  /**
   * This is the pair 2130969789 and 2130969800, which also appears inside many longer arrays here.
   */
  public static final int[] STYLEABLE_GROUP_41 = new int[]{
      2130969789,
      2130969800
  };
  public static final int[] STYLEABLE_GROUP_42 = new int[]{
      2130969034,
      2130969876
  };
  public static final int[] STYLEABLE_GROUP_43 = new int[]{
      2130970019,
      2130970020,
      2130970021,
      2130970022,
      2130970079,
      2130970080,
      2130970081
  };
  /**
   * This array has five entries. Its last two values also end STYLEABLE_GROUP_45.
   */
  public static final int[] STYLEABLE_GROUP_44 = new int[]{
      16843958,
      16844144,
      16844159,
      2130969211,
      2130969438
  };
  /**
   * This array has three entries. Positions 1 and 2 match positions 2 and 4 of STYLEABLE_GROUP_44.
   */
  public static final int[] STYLEABLE_GROUP_45 = new int[]{
      16842804,
      16844159,
      2130969438
  };
  public static final int[] STYLEABLE_GROUP_46 = new int[]{
      2130968657,
      2130968815,
      2130969345
  };
  public static final int[] STYLEABLE_GROUP_47 = new int[]{
      2130969459,
      2130969461,
      2130969672,
      2130969887,
      2130970045
  };
  /**
   * This array has twelve entries, all named by the group 48 constants.
   */
  public static final int[] STYLEABLE_GROUP_48 = new int[]{
      16843093,
      16843097,
      16843173,
      2130969115,
      2130969116,
      2130969117,
      2130969118,
      2130969119,
      2130969122,
      2130969136,
      2130969466,
      2130969789
  };
  /**
   * This array has 24 entries, all named by the group 49 constants.
   */
  public static final int[] STYLEABLE_GROUP_49 = new int[]{
      2130968614,
      2130968657,
      2130969085,
      2130969255,
      2130969256,
      2130969275,
      2130969312,
      2130969313,
      2130969315,
      2130969318,
      2130969320,
      2130969321,
      2130969325,
      2130969326,
      2130969327,
      2130969339,
      2130969340,
      2130969341,
      2130969342,
      2130969349,
      2130969350,
      2130969353,
      2130969580,
      2130969582
  };
  public static final int[] STYLEABLE_GROUP_50 = new int[]{
      2130968827,
      2130968939,
      2130969114,
      2130969121,
      2130969123,
      2130969124,
      2130969235,
      2130969236,
      2130969323,
      2130969335,
      2130969584,
      2130969695,
      2130969700,
      2130969702,
      2130969776,
      2130969789,
      2130969800,
      2130969884
  };
  /**
   * At 38 entries, this is the fourth longest array here.
   */
  public static final int[] STYLEABLE_GROUP_51 = new int[]{
      16842931,
      16842964,
      16842973,
      16843039,
      2130968703,
      2130969054,
      2130969055,
      2130969075,
      2130969085,
      2130969099,
      2130969235,
      2130969313,
      2130969316,
      2130969319,
      2130969320,
      2130969321,
      2130969322,
      2130969327,
      2130969328,
      2130969329,
      2130969330,
      2130969331,
      2130969332,
      2130969333,
      2130969334,
      2130969338,
      2130969340,
      2130969342,
      2130969343,
      2130969582,
      2130969789,
      2130969800,
      2130969862,
      2130969880,
      2130969881,
      2130969882,
      2130969883,
      2130970069
  };
  /**
   * This array has a single entry, index 0 only.
   */
  public static final int[] STYLEABLE_GROUP_52 = new int[]{
      2130969501
  };
  public static final int[] STYLEABLE_GROUP_53 = new int[]{
      2130969588,
      2130970122
  };
  public static final int[] STYLEABLE_GROUP_54 = new int[]{
      2130969305
  };
  /**
   * This array has a single entry, reachable only through GROUP_55_ATTR_0.
   */
  public static final int[] STYLEABLE_GROUP_55 = new int[]{
      2130968689
  };
  public static final int[] STYLEABLE_GROUP_56 = new int[]{
      16842804,
      16843039,
      16843087,
      16843088,
      2130968657,
      2130969040,
      2130969042,
      2130969085,
      2130969214,
      2130969244,
      2130969434,
      2130969435,
      2130969672,
      2130969877,
      2130969878,
      2130969991,
      2130970043
  };
  public static final int[] STYLEABLE_GROUP_57 = new int[]{
      16842804,
      16842970,
      16843039,
      16843087,
      16843088,
      16843296,
      16843364,
      2130968627,
      2130968628,
      2130968640,
      2130968647,
      2130968657,
      2130968817,
      2130968905,
      2130969041,
      2130969219,
      2130969235,
      2130969244,
      2130969281,
      2130969361,
      2130969745,
      2130969746,
      2130969777,
      2130969778,
      2130969779,
      2130969885,
      2130969895,
      2130970117,
      2130970134
  };
  /**
   * This array has ten entries. The sequence 2130968952 to 2130968962 skips 2130968957, which
   * appears in STYLEABLE_GROUP_31 instead.
   */
  public static final int[] STYLEABLE_GROUP_58 = new int[]{
      2130968952,
      2130968953,
      2130968954,
      2130968955,
      2130968956,
      2130968958,
      2130968959,
      2130968960,
      2130968961,
      2130968962
  };
  public static final int[] STYLEABLE_GROUP_59 = new int[]{
      2130968940,
      2130968941,
      2130968942,
      2130968943,
      2130968944,
      2130968945,
      2130968946,
      2130969789,
      2130969800,
      2130969877,
      2130969878
  };
  /**
   * This array has eight entries. Group 60 constants name positions 2 to 6.
   */
  public static final int[] STYLEABLE_GROUP_60 = new int[]{
      16843039,
      16843040,
      16843840,
      2130968657,
      2130968683,
      2130968951,
      2130969789,
      2130969800
  };
  /**
   * This array has 41 entries, opening with six smaller values.
   */
  public static final int[] STYLEABLE_GROUP_61 = new int[]{
      16842766,
      16842788,
      16842948,
      16843078,
      16843486,
      16843487,
      2130968766,
      2130969233,
      2130969234,
      2130969348,
      2130969351,
      2130969589,
      2130970016,
      2130970017,
      2130970018,
      2130970023,
      2130970024,
      2130970025,
      2130970029,
      2130970030,
      2130970031,
      2130970032,
      2130970033,
      2130970037,
      2130970038,
      2130970039,
      2130970040,
      2130970074,
      2130970075,
      2130970076,
      2130970078,
      2130970082,
      2130970083,
      2130970084,
      2130970085,
      2130970086,
      2130970087,
      2130970088,
      2130970089,
      2130970091,
      2130970093
  };
  public static final int[] STYLEABLE_GROUP_62 = new int[]{
      2130969836,
      2130969837,
      2130969838
  };
  /**
   * This array has ten entries, each with a group 63 constant.
   */
  public static final int[] STYLEABLE_GROUP_63 = new int[]{
      16843039,
      2130968612,
      2130968630,
      2130968654,
      2130968657,
      2130968658,
      2130969085,
      2130969541,
      2130969789,
      2130969800
  };
  /**
   * This array has one entry, 2130970147, named by GROUP_64_ATTR_0.
   */
  public static final int[] STYLEABLE_GROUP_64 = new int[]{
      2130970147
  };
  /**
   * Its single value, 2130970118, also ends STYLEABLE_GROUP_37 and STYLEABLE_GROUP_40.
   */
  public static final int[] STYLEABLE_GROUP_65 = new int[]{
      2130970118
  };
  public static final int[] STYLEABLE_GROUP_66 = new int[]{
      16842754,
      16842994,
      16843087
  };
  /**
   * This array has 27 entries, running from 2130969900 to 2130969928.
   */
  public static final int[] STYLEABLE_GROUP_67 = new int[]{
      2130969900,
      2130969901,
      2130969902,
      2130969903,
      2130969904,
      2130969905,
      2130969906,
      2130969907,
      2130969908,
      2130969909,
      2130969910,
      2130969911,
      2130969912,
      2130969913,
      2130969914,
      2130969915,
      2130969916,
      2130969917,
      2130969918,
      2130969919,
      2130969920,
      2130969921,
      2130969923,
      2130969924,
      2130969926,
      2130969927,
      2130969928
  };
  public static final int[] STYLEABLE_GROUP_68 = new int[]{
      2130969999
  };
  /**
   * At 75 entries, this is the longest array here. Positions 0 to 6 hold the smaller values, and
   * positions 63 and 64 have no constant.
   */
  public static final int[] STYLEABLE_GROUP_69 = new int[]{
      16842766,
      16842906,
      16843039,
      16843071,
      16843088,
      16843095,
      16843098,
      2130968708,
      2130968709,
      2130968710,
      2130968711,
      2130968712,
      2130968713,
      2130968714,
      2130968715,
      2130968716,
      2130968717,
      2130968718,
      2130968963,
      2130968964,
      2130968965,
      2130968966,
      2130968967,
      2130968968,
      2130969021,
      2130969022,
      2130969091,
      2130969092,
      2130969093,
      2130969094,
      2130969095,
      2130969096,
      2130969097,
      2130969098,
      2130969104,
      2130969105,
      2130969106,
      2130969107,
      2130969108,
      2130969109,
      2130969111,
      2130969112,
      2130969120,
      2130969238,
      2130969239,
      2130969240,
      2130969241,
      2130969247,
      2130969248,
      2130969249,
      2130969250,
      2130969251,
      2130969706,
      2130969707,
      2130969708,
      2130969709,
      2130969710,
      2130969719,
      2130969720,
      2130969721,
      2130969730,
      2130969731,
      2130969732,
      2130969789,
      2130969800,
      2130969855,
      2130969856,
      2130969857,
      2130969858,
      2130969859,
      2130969860,
      2130969861,
      2130969892,
      2130969893,
      2130969894
  };
  /**
   * This array has three entries, all named by the group 70 constants.
   */
  public static final int[] STYLEABLE_GROUP_70 = new int[]{
      16842804,
      2130969100,
      2130969101
  };
  /**
   * This is the last array, with nine entries, opening with seven smaller values.
   */
  public static final int[] STYLEABLE_GROUP_71 = new int[]{
      16842804,
      16842904,
      16842965,
      16842998,
      16843071,
      16843072,
      16843087,
      2130968657,
      2130969817
  };
}
