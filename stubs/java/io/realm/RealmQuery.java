// Stand-in for Realm Java's io.realm.RealmQuery (see Realm): conditions over the stored objects of a class,
// or over the elements of a list. Conditions are joined by and() (also implied) and or(), and() binding
// tighter; not() negates the next condition. A dotted field name follows links; through a list it matches
// when any element does.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private static final Object AND = new Object();
    private static final Object OR = new Object();
    private static final Object NOT = new Object();

    private final Class<E> clazz;
    private final List<E> list;
    private final List<Object> tokens = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Class<E> clazz, List<E> list) {
        this.clazz = clazz;
        this.list = list;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return condition(fieldName, v -> compare(v, value) != 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return condition(fieldName, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return condition(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return condition(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return condition(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return condition(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return condition(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return condition(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> valueList = Arrays.asList(values);
        return condition(fieldName, valueList::contains);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return condition(fieldName, v -> v instanceof String && ((String) v).contains(value));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return condition(fieldName, v -> v instanceof String && ((String) v).startsWith(value));
    }

    public RealmQuery<E> and() {
        tokens.add(AND);
        return this;
    }

    public RealmQuery<E> or() {
        tokens.add(OR);
        return this;
    }

    public RealmQuery<E> not() {
        tokens.add(NOT);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> comparator = (a, b) -> compare(first(a, fieldName), first(b, fieldName));
        if (sortOrder == Sort.DESCENDING) {
            comparator = comparator.reversed();
        }
        order = order == null ? comparator : order.thenComparing(comparator);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(copy());
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    /** The objects matching now, in order. */
    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        for (E object : list != null ? new ArrayList<>(list) : Realm.snapshot(clazz)) {
            if (tokens.isEmpty() || new Matcher(object).or()) {
                found.add(object);
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    private RealmQuery<E> copy() {
        RealmQuery<E> copy = new RealmQuery<>(clazz, list);
        copy.tokens.addAll(tokens);
        copy.order = order;
        return copy;
    }

    /**
     * Conditions are built here without checking the field name or its type. A mismatch surfaces
     * only when the query is evaluated, or a String equalTo simply never matches. Realm instead
     * throws IllegalArgumentException as soon as the condition is added.
     */
    private RealmQuery<E> condition(String fieldName, Predicate<Object> predicate) {
        tokens.add((Predicate<Object>) object -> {
            for (Object value : Realm.values(object, fieldName)) {
                if (predicate.test(value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    private static Object first(Object object, String fieldName) {
        List<Object> values = Realm.values(object, fieldName);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Orders values of one field: null first, numbers by value, dates by time, else naturally. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers are compared here as double values, so two different long values above 2^53
            // can compare equal, while Realm compares integer fields exactly.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    /** Evaluates the conditions for one object: or() of and() terms of (negated) conditions. */
    private class Matcher {
        private final Object object;
        private int position;

        Matcher(Object object) {
            this.object = object;
        }

        boolean or() {
            boolean result = and();
            while (position < tokens.size() && tokens.get(position) == OR) {
                position++;
                result |= and();
            }
            return result;
        }

        private boolean and() {
            boolean result = condition();
            while (position < tokens.size() && tokens.get(position) != OR) {
                if (tokens.get(position) == AND) {
                    position++;
                }
                result &= condition();
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        private boolean condition() {
            Object token = tokens.get(position++);
            if (token == NOT) {
                return !condition();
            }
            return ((Predicate<Object>) token).test(object);
        }
    }
}
