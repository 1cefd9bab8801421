/*
 * Declares the SDK's Room database. Room generates the implementation, creating one table for each
 * listed entity and one DAO for each abstract method, and Converters supplies the conversions for
 * field types that SQLite cannot store.
 */
package de.dordaren.couplarsdk.access.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import de.dordaren.couplarsdk.access.db.dao.BarrierDao;
import de.dordaren.couplarsdk.access.db.dao.BookDao;
import de.dordaren.couplarsdk.access.db.dao.BookPageContentDao;
import de.dordaren.couplarsdk.access.db.dao.BookPageDao;
import de.dordaren.couplarsdk.access.db.dao.FileBundleDao;
import de.dordaren.couplarsdk.access.db.dao.IconBundleDao;
import de.dordaren.couplarsdk.access.db.dao.MyBookDao;
import de.dordaren.couplarsdk.access.db.dao.ZipBundleDao;
import de.dordaren.couplarsdk.models.Barrier;
import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.BookPage;
import de.dordaren.couplarsdk.models.BookPageContent;
import de.dordaren.couplarsdk.models.FileBundle;
import de.dordaren.couplarsdk.models.IconBundle;
import de.dordaren.couplarsdk.models.MyBook;
import de.dordaren.couplarsdk.models.ZipBundle;

/**
 * The SDK's Room database: books, pages, contents, barriers, the user's list and file bundles.
 */
@Database(entities = {Book.class, BookPage.class, BookPageContent.class, Barrier.class, MyBook.class,
        FileBundle.class, IconBundle.class, ZipBundle.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class SdkDatabase extends RoomDatabase {
    // Room implements each accessor. The version is 1, so changing any entity's columns means
    // raising the version and adding a migration, because Room refuses an existing database whose
    // schema does not match its version.
    public abstract BarrierDao barrierDao();
    public abstract BookDao bookDao();
    public abstract BookPageDao bookPageDao();
    public abstract BookPageContentDao bookPageContentDao();
    public abstract FileBundleDao fileBundleDao();
    public abstract MyBookDao myBookDao();
    public abstract IconBundleDao iconBundleDao();
    public abstract ZipBundleDao zipBundleDao();
}
