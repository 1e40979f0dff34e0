package de.seltatec.android.view;

public final class BuildConfig {
}
