/*
 * Room type converters that store Meta objects, nested and flat string maps, and lists of
 * BookPageContent or String as Gson JSON text in a single column, and read them back.
 * java.sql.Date is stored as a Long of milliseconds. Each to/from pair is symmetric and maps null
 * to null in both directions, so a null column stays null rather than becoming the text "null".
 * The methods share no state and build a fresh Gson for each call.
 */
package de.dordaren.couplarsdk.access.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.dordaren.couplarsdk.models.BookPageContent;
import de.dordaren.couplarsdk.models.Meta;

import java.lang.reflect.Type;
import java.sql.Date;
import java.util.List;
import java.util.Map;

public class Converters {

    @TypeConverter
    public static Meta toMeta(String metaString) {
        if (metaString == null) {
            return null;
        } else {
            // Meta is not generic, so this token resolves to the same type as Meta.class, and Gson
            // maps the JSON field names onto Meta's fields.
            Type type = new TypeToken<Meta>() {}.getType();
            return new Gson().fromJson(metaString, type);
        }
    }

    @TypeConverter
    public static String fromMeta(Meta meta) {
        if (meta == null) {
            return null;
        } else {
            Gson gson = new Gson();
            String json = gson.toJson(meta);
            return json;
        }
    }

    @TypeConverter
    public static Map<String, Map<String, String>> toMapStringMap(String value) {
        if (value == null) {
            return null;
        } else {
            // The anonymous TypeToken subclass keeps the nested generic type at runtime, which a
            // plain Map.class literal would lose to erasure.
            final Type type = new TypeToken<Map<String, Map<String, String>>>() {}.getType();
            return new Gson().fromJson(value, type);
        }
    }

    @TypeConverter
    public static String fromMapStringMap(Map<String, Map<String, String>> value) {
        if (value == null) {
            return null;
        } else {
            return new Gson().toJson(value);
        }
    }

    @TypeConverter
    public static String fromContentList(List<BookPageContent> contentList) {
        if (contentList == null) {
            return (null);
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<BookPageContent>>() {
            }.getType();
            // Giving the list type makes Gson serialize each element by the declared
            // BookPageContent fields.
            String json = gson.toJson(contentList, type);
            return json;
        }
    }

    @TypeConverter
    public static List<BookPageContent> toContentList(String contentListString) {
        if (contentListString == null) {
            return (null);
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<BookPageContent>>() {
            }.getType();
            // The text must be a JSON array whose objects match BookPageContent, as written by
            // fromContentList.
            List<BookPageContent> contentList = gson.fromJson(contentListString, type);
            return contentList;
        }
    }

    @TypeConverter
    public static String fromStringList(List<String> stringList) {
        if (stringList == null) {
            return (null);
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // For example, the list a, b becomes the text ["a","b"].
            String json = gson.toJson(stringList, type);
            return json;
        }
    }

    @TypeConverter
    public static List<String> toStringList(String stringListString) {
        if (stringListString == null) {
            return (null);
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> stringList = gson.fromJson(stringListString, type);
            return stringList;
        }
    }

    @TypeConverter
    public static Map<String,String> toStringMap(String data) {
        if (data == null) {
            return null;
        }

        Type type = new TypeToken<Map<String, String>>(){}.getType();
        return (new Gson()).fromJson(data, type);
    }

    @TypeConverter
    public static String fromStringMap(Map<String, String> data) {

        if (data == null) {
            return null;
        }
        Gson gson = new Gson();

        return gson.toJson(data);
    }

    @TypeConverter
    public Long convertDateToLong(Date date) {
        return date == null ? null: date.getTime();
    }

    @TypeConverter
    public Date convertLongToDate(Long time) {
        return time == null ? null : new Date(time);
    }
}
