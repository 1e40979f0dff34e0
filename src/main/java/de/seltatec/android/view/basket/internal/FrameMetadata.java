package de.seltatec.android.view.basket.internal;

/** Describes the meta data of the image which will be get processed. */
public class FrameMetadata {

  /** Builder of {@link FrameMetadata}. */
  public static class Builder {

  }
}
