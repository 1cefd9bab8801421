/*
 * Stand-in for the CraftAR SDK (camera + on-device image recognition), written for this project.
 * Loads a collection bundle: a ZIP archive holding collection.json ({"name": "<collection name>"})
 * and reference images (*.png, *.jpg, *.jpeg) at any depth, one item per image, named after the
 * image's file name without its extension. The answer is posted to the main thread.
 */
package com.craftar;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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
        try (ZipFile zip = new ZipFile(bundle)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String fileName = new File(entry.getName()).getName();
                if (fileName.equals(COLLECTION_FILE)) {
                    try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                        JsonElement json = JsonParser.parseReader(reader);
                        JsonElement nameElement = json.isJsonObject() ? json.getAsJsonObject().get("name") : null;
                        name = nameElement != null && nameElement.isJsonPrimitive() ? nameElement.getAsString() : null;
                    } catch (JsonParseException e) {
                        throw new IOException(COLLECTION_FILE + " is no JSON", e);
                    }
                } else if (!entry.isDirectory() && fileName.toLowerCase(Locale.ROOT).matches(".+\\.(png|jpe?g)")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        items.add(new CraftAROnDeviceCollection.Item(fileName.substring(0, fileName.lastIndexOf('.')),
                                CraftAROnDeviceCollection.sha256(in.readAllBytes())));
                    }
                }
            }
        }
        if (name == null || name.isEmpty()) {
            throw new IOException("no name in " + COLLECTION_FILE);
        }
        if (items.isEmpty()) {
            throw new IOException("no reference images");
        }
        return name;
    }
}
