package de.dordaren.couplarsdk.models;

/**
 * The image request of the file API: bucket, key and the edits to apply, sent as JSON.
 */
public class FileApiJsonModel {
    private String bucket;
    private String key;
    private Edits edits;

    public void setBucket(String bucket) { this.bucket = bucket; }
    public void setKey(String key) { this.key = key; }
    public void setEdits(Edits edits) { this.edits = edits; }

    public class Edits {
        private boolean grayscale;
        private Resize resize;

        public void setGrayscale(boolean grayscale) { this.grayscale = grayscale; }
        public void setResize(Resize resize) { this.resize = resize; }

        public class Resize {
            private String fit;

            public void setFit(String fit) { this.fit = fit; }
        }
    }
}
