/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * Loads a collection bundle: a ZIP archive holding collection.json ({"name": "<collection name>"})
 * and reference images (*.png, *.jpg, *.jpeg) at any depth, one item per image, named after the
 * image's file name without its extension. The answer is posted to the main thread.
 */
package com.craftar;

import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class CraftAROnDeviceCollectionManager {

    public interface AddCollectionListener {
        void collectionAdded(CraftAROnDeviceCollection collection);

        void addCollectionFailed(CraftARError error);

        void addCollectionProgress(float progress);
    }

    private static final String COLLECTION_FILE = "collection.json";
    private static final CraftAROnDeviceCollectionManager INSTANCE = new CraftAROnDeviceCollectionManager();

    private CraftAROnDeviceCollectionManager() {
    }

    public static CraftAROnDeviceCollectionManager Instance() {
        return INSTANCE;
    }

    /**
     * Reads the bundle now and posts the answer to the main thread: addCollectionProgress once per
     * item (up to 1.0) and then collectionAdded, or addCollectionFailed if it is no valid bundle.
     */
    public void addCollection(File bundle, AddCollectionListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        CraftAROnDeviceCollection collection;
        int itemCount;
        try {
            List<CraftAROnDeviceCollection.Item> items = new ArrayList<>();
            String name = readBundle(bundle, items);
            collection = new CraftAROnDeviceCollection(name, items);
            itemCount = items.size();
        } catch (IOException e) {
            CraftARError error = new CraftARError(CraftARError.INVALID_COLLECTION_BUNDLE,
                    "Invalid collection bundle " + bundle + ": " + e.getMessage());
            main.post(() -> listener.addCollectionFailed(error));
            return;
        }
        for (int i = 1; i <= itemCount; i++) {
            float progress = (float) i / itemCount;
            main.post(() -> listener.addCollectionProgress(progress));
        }
        main.post(() -> listener.collectionAdded(collection));
    }

    /** Adds the bundle's items to items and returns the collection's name. */
    private static String readBundle(File bundle, List<CraftAROnDeviceCollection.Item> items)
            throws IOException {
        if (bundle == null || !bundle.isFile()) {
            throw new IOException("no such file");
        }
        String name = null;
        int nameDepth = Integer.MAX_VALUE;
        try (ZipFile zip = new ZipFile(bundle)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String path = entry.getName();
                int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
                String fileName = path.substring(slash + 1);
                // Hidden files, such as the "._x.png" files macOS adds to archives, are no images.
                if (fileName.startsWith(".")) {
                    continue;
                }
                if (fileName.equals(COLLECTION_FILE)) {
                    // The shallowest collection.json counts, so a bundle zipped with its folder works.
                    int depth = path.split("[/\\\\]").length;
                    if (depth < nameDepth) {
                        name = readName(zip, entry);
                        nameDepth = depth;
                    }
                } else if (isImage(fileName)) {
                    byte[] image;
                    try (InputStream in = zip.getInputStream(entry)) {
                        image = in.readAllBytes();
                    }
                    String itemName = fileName.substring(0, fileName.lastIndexOf('.'));
                    items.add(new CraftAROnDeviceCollection.Item(itemName,
                            CraftAROnDeviceCollection.sha256(image)));
                }
            }
        }
        if (name == null) {
            throw new IOException("no " + COLLECTION_FILE);
        }
        if (items.isEmpty()) {
            throw new IOException("no reference images");
        }
        return name;
    }

    private static boolean isImage(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    /** The non-empty string "name" of the collection.json object. */
    private static String readName(ZipFile zip, ZipEntry entry) throws IOException {
        String name = null;
        try (JsonReader reader = new JsonReader(
                new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8))) {
            reader.beginObject();
            while (reader.hasNext()) {
                if (reader.nextName().equals("name") && reader.peek() == JsonToken.STRING) {
                    name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IllegalStateException e) {
            throw new IOException(COLLECTION_FILE + " is not a JSON object", e);
        }
        if (name == null || name.isEmpty()) {
            throw new IOException(COLLECTION_FILE + " gives no name");
        }
        return name;
    }
}
