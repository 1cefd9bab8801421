package de.dordaren.couplarsdk.helpers;

import android.util.Base64;

import com.google.gson.Gson;

import de.dordaren.couplarsdk.models.FileApiJsonModel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class FileApiHelper {
    private static String COVER_VALUE = "cover";
    private static String IMAGE_PATH = "images";
    /**
     * The text after the last period is lower-cased and then compared with this list.
     */
    static List<String> coupleImageExtensionsList = Arrays.asList("png", "jpeg", "jpg", "webp");

    public static String generateUrl(String source){
        if(isFileImage(source)){
            return generateImageUrl(source);
        }else{
            return generateFileUrl(source);
        }
    }

    public static String generateFileUrl(String source){
            return "https://cdn.example/prod/"+source;
    }

    public static String generateImageUrl(String source){
        FileApiJsonModel fileApiJsonModel = new FileApiJsonModel();
        fileApiJsonModel.setBucket("example-image-storage");
        fileApiJsonModel.setKey(source);

        FileApiJsonModel.Edits edits = fileApiJsonModel.new Edits();
        edits.setGrayscale(false);

        FileApiJsonModel.Edits.Resize resize = edits.new Resize();
        resize.setFit(COVER_VALUE);
        edits.setResize(resize);

        fileApiJsonModel.setEdits(edits);


        Gson gson = new Gson();

        // The image request is passed as Base64-encoded JSON in the URL path: URL-safe and on one
        // line, as a path segment allows no line breaks, '+' or '/'.
        return "https://cdn.example/"+IMAGE_PATH+"/"+btoa(gson.toJson(fileApiJsonModel));
    }

    public static String btoa (String s){
        String encoded = null;
        try {
            // Returns null if UTF-8 encoding throws.
            encoded = Base64.encodeToString(s.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }
    public static boolean isFileImage(String source){

        // Example: "photo.PNG" ends in "PNG" and counts as an image. A source with no period is
        // compared as a whole, so "png" alone also counts.
        String[] completeFileNameSplit = source.split("\\.");
        if(completeFileNameSplit.length == 0){
            return false;
        }else {
            String ext = completeFileNameSplit[completeFileNameSplit.length -1];
            return (coupleImageExtensionsList.contains(ext.toLowerCase()));
        }
    }

    /**
     * Splits the filename at the last '.' and returns the extension including the '.'.
     *
     * @param filename The name of the file to get the extension from.
     * @return Returns the extension of the file as a string.
     */
    public static String getFileExtension(String filename) {
        // Example: "a.tar.gz" gives ".gz". ".hidden" and "README" give "".
        int lastPeriodPos = filename.lastIndexOf(".");
        if (lastPeriodPos <= 0) {
            return "";
        } else {
            return filename.substring(lastPeriodPos);
        }
    }


}
