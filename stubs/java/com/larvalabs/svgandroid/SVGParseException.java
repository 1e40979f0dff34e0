// Stand-in for svg-android (com.larvalabs.svgandroid, not served here): an SVG that cannot be read.
package com.larvalabs.svgandroid;

public class SVGParseException extends RuntimeException {

    public SVGParseException(Throwable cause) {
        super(cause);
    }
}
