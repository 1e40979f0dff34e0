/*
 * Reads a small XML message with Android's SAX helpers and turns it into an InitialMessage. parse
 * registers one text listener per child of xml/message, each copying that element's text into a
 * setter, then streams the whole input through them. Parsing failures are logged rather than
 * thrown, and the result is null unless a title was seen.
 */
package de.seltatec.android.core.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

public class InitialAppMessageParser {

    private final InputStream inputStream;

    /**
     * Mutable holder filled field by field by the listeners in parse; block defaults to false when
     * no block element arrives.
     */
    public class InitialMessage {
        private String title;
        private String longtext;
        private String buttonTitle;
        private String linkAndroid;
        private String linkButtonTitle;
        private boolean block = false;

        public String getButtonTitle() {
            return buttonTitle;
        }

        public String getLinkAndroid() {
            return linkAndroid;
        }

        public String getLinkButtonTitle() {
            return linkButtonTitle;
        }

        public String getLongtext() {
            return longtext;
        }

        public String getTitle() {
            return title;
        }

        public boolean isBlock() {
            return block;
        }

        public void setBlock(boolean block) {
            this.block = block;
        }

        public void setButtonTitle(String buttonTitle) {
            this.buttonTitle = buttonTitle;
        }

        public void setLinkAndroid(String linkAndroid) {
            this.linkAndroid = linkAndroid;
        }

        public void setLinkButtonTitle(String linkButtonTitle) {
            this.linkButtonTitle = linkButtonTitle;
        }

        public void setLongtext(String longtext) {
            this.longtext = longtext;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public InitialAppMessageParser(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Each listener must be attached before Xml.parse runs, because the text is delivered during
     * that call; elements outside xml/message have no listener and are ignored.
     */
    public InitialMessage parse() {
        // Declared final so the anonymous listeners can write into it.
        final InitialMessage message = new InitialMessage();

        RootElement root = new RootElement("xml");

        Element titleElement = root.getChild("message").getChild("title");
        titleElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                message.setTitle(body);
            }
        });

        Element longtextElement = root.getChild("message").getChild("longtext");
        longtextElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                message.setLongtext(body);
            }
        });

        Element buttonTitleElement = root.getChild("message").getChild(
                "button_title");
        buttonTitleElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                message.setButtonTitle(body);
            }
        });

        Element linkAndroidElement = root.getChild("message").getChild(
                "link_android");
        linkAndroidElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                message.setLinkAndroid(body);
            }
        });

        Element linkButtonTitleElement = root.getChild("message").getChild(
                "link_button_title");
        linkButtonTitleElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                message.setLinkButtonTitle(body);
            }
        });

        Element blockElement = root.getChild("message").getChild(
                "block");
        blockElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Case-insensitive match: True or TRUE give true, and any other text, including an
                // empty body, gives false.
                if (body.toLowerCase().equals("true"))
                    message.setBlock(true);
                else
                    message.setBlock(false);
            }
        });

        // Any Throwable is caught and logged, so a malformed or truncated stream still falls
        // through to the title check with whatever fields were set before the failure.
        try {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Throwable throwable) {
            Log.e("SELTATEC",
                    "error parsing login result: "
                            + Log.getStackTraceString(throwable));
        }

        // The title acts as the validity marker: a document without message/title, or one that
        // failed before reaching it, yields null instead of a half-filled message.
        if (message.getTitle() == null)
            return null;

        return message;
    }
}
