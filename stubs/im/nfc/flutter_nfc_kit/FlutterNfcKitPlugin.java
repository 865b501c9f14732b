// Stand-in for the flutter_nfc_kit Flutter plugin (outside code, not served on Maven Central):
// only the Kotlin companion's handleTag, which the app calls when its own foreground dispatch
// finds a tag. The plugin keeps that tag for the Dart side's next poll.
package im.nfc.flutter_nfc_kit;

import android.nfc.Tag;

public class FlutterNfcKitPlugin {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Tag tag;

        private Companion() {
        }

        public void handleTag(Tag tag) {
            this.tag = tag;
        }

        /**
         * The last tag handed in, or null.
         */
        public Tag getTag() {
            return tag;
        }
    }
}
