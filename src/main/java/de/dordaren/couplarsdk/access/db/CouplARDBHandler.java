/*
 * Implements ICouplARDBHandler by forwarding each call to one of eight Room DAOs, which the
 * constructor takes from the database shared through DatabaseWrapper. Save methods hand the list
 * to the DAO and return that same list. Most delete methods return true after the DAO call, while
 * the icon, zip and barrier variants return nothing. "Couples" are stored as BookPage rows and
 * "couple packages" as Book rows. The database allows main-thread queries, so these calls run
 * synchronously on whatever thread invokes them.
 */
package de.dordaren.couplarsdk.access.db;

import android.content.Context;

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

import java.util.Collections;
import java.util.List;

/**
 * Handles all database interactions for CouplAR SDK
 */
public class CouplARDBHandler implements ICouplARDBHandler {
  private BarrierDao mBarrierDao;
  private BookDao mBookDao;
  private BookPageDao mBookPageDao;
  private BookPageContentDao mBookPageContentDao;
  private FileBundleDao mFileBundleDao;
  private MyBookDao myBookDao;
  private IconBundleDao mIconBundleDao;
  private ZipBundleDao mZipBundleDao;



  public static CouplARDBHandler newInstance(Context context) {
    return new CouplARDBHandler(context);
  }

  /**
   * Every DAO comes from the single database that DatabaseWrapper holds, so all handlers made by
   * newInstance share one Room database. The Context is only used the first time the wrapper is
   * built.
   */
  public CouplARDBHandler(Context context) {
    SdkDatabase couplarSdkDatabase = DatabaseWrapper.getInstance(context).getCouplarSdkDatabase();
    mBarrierDao = couplarSdkDatabase.barrierDao();
    mBookDao = couplarSdkDatabase.bookDao();
    mBookPageDao = couplarSdkDatabase.bookPageDao();
    mBookPageContentDao = couplarSdkDatabase.bookPageContentDao();
    mFileBundleDao = couplarSdkDatabase.fileBundleDao();
    myBookDao = couplarSdkDatabase.myBookDao();
    mIconBundleDao = couplarSdkDatabase.iconBundleDao();
    mZipBundleDao = couplarSdkDatabase.zipBundleDao();
  }


  @Override
  public List<BookPageContent> saveOrUpdateContents(List<BookPageContent> contentList) {
    // Returns the argument unchanged, so callers get back exactly the objects they passed. Whether
    // a row is inserted or replaced depends on the DAO's own conflict handling.
    mBookPageContentDao.saveBookPageContents(contentList);
    return contentList;
  }

  @Override
  public List<BookPageContent> getBookPageContentById(List<String> id) {
    return mBookPageContentDao.getBookPageContents(id);
  }

  @Override
  public List<BookPageContent> getBookPageContentByParentIds(List<String> parentIds) {
    return mBookPageContentDao.getBookPageContentByParentIds(parentIds);
  }

  @Override
  public List<BookPage> getCouples(List<String> id) {
    return null;
  }

  @Override
  public boolean deleteContents(List<String> ids) {
    // Reports true once the DAO call returns. The number of rows removed is not checked, so ids
    // with no matching row also give true.
    mBookPageContentDao.deleteBookPageContents(ids);
    return true;
  }

  @Override
  public List<BookPage> saveOrUpdateBookPages(List<BookPage> coupleList) {
    mBookPageDao.saveBookPages(coupleList);
    return coupleList;
  }

  @Override
  public boolean deleteCouples(List<String> ids) {
    mBookPageDao.deleteBookPages(ids);
    return true;
  }

  @Override
  public List<Book> saveOrUpdateBooks(List<Book> cPList) {
    mBookDao.saveBooks(cPList);
    return cPList;
  }

  /**
   * Couple packages are stored as Book rows, so this reads them from the book DAO by id.
   */
  @Override
  public List<Book> getCouplePackages(List<String> id) {
    return mBookDao.getBooks(id);
  }

  @Override
  public boolean deleteCouplePackages(List<String> ids) {
    mBookDao.deleteBooks(ids);
    return true;
  }

  @Override
  public List<MyBook> saveOrUpdateMyBooks(List<MyBook> myBooks) {
    myBookDao.saveMyBooks(myBooks);
    return myBooks;
  }

  @Override
  public boolean deleteMyBooks(List<String> ids) {
    myBookDao.deleteMyBooks(ids);
    return true;
  }

  @Override
  public List<MyBook> getMyBooks(List<String> ids) {
    return myBookDao.getMyBooks(ids);
  }

  @Override
  public List<Book> getCouplePackagesByParentIds(List<String> parentId) {
    return mBookDao.getBooksByParentId(parentId);
  }

  @Override
  public List<BookPage> getCouplesByParentIds(List<String> parentId) {
    // Couples are BookPage rows, looked up here by the given list of parent ids.
    return mBookPageDao.getBookPagesByParentIds(parentId);
  }

  @Override
  public List<FileBundle> saveOrUpdateFileBundle(List<FileBundle> fileBundles) {
    mFileBundleDao.saveFileBundles(fileBundles);
    return fileBundles;
  }

  @Override
  public List<FileBundle> getFileBundlesByParentId(String parentId) {
    return mFileBundleDao.getFileBundlesByParentId(parentId);
  }

  @Override
  public List<FileBundle> getFileBundlesById(String id) {
    return mFileBundleDao.getFileBundlesById(id);
  }

  @Override
  public boolean deleteFileBundles(List<String> ids) {
    mFileBundleDao.deleteFileBundles(ids);
    return true;
  }


  @Override
  public void saveOrUpdateIconBundle(IconBundle iconBundle) {
    // Wraps the one bundle in a single-element list because the DAO takes lists. deleteIconBundles
    // does the same with its id.
    mIconBundleDao.saveIconBundles(Collections.singletonList(iconBundle));
  }

  @Override
  public void deleteIconBundles(String bundleId) {
    mIconBundleDao.deleteIconBundles(Collections.singletonList(bundleId));
  }

  @Override
  public IconBundle getIconBundlesByParentId(String parentId) {
    // The DAO hands back a single IconBundle for the parent id, unlike the list lookups used for
    // file and zip bundles.
    return mIconBundleDao.getIconBundlesByParentId(parentId);
  }

  @Override
  public void saveOrUpdateZipBundle(List<ZipBundle> zipBundles) {
    mZipBundleDao.saveZipBundles(zipBundles);
  }

  @Override
  public void deleteZipBundles(List<String> ids) {
    mZipBundleDao.deleteZipBundles(ids);
  }

  @Override
  public List<ZipBundle> getZipBundlesByParentId(String parentId) {
    return mZipBundleDao.getZipBundlesByParentId(parentId);
  }

  /**
   * Deletes all tables on the database
   */
  @Override
  public void deleteAllDatabase(){
    // Clears each of the eight DAO tables in turn as separate calls, so a failure partway through
    // leaves the earlier tables already emptied.
    mBarrierDao.deleteAllBarriers();
    mBookDao.deleteAllBooks();
    mBookPageContentDao.deleteAllBookPageContents();
    mBookPageDao.deleteAllBookPages();
    mFileBundleDao.deleteAllFileBundles();
    mIconBundleDao.deleteAllIconBundles();
    myBookDao.deleteAllMyBooks();
    mZipBundleDao.deleteAllZipBundles();
  }


  /**
   * Barriers are keyed by book reference id: getBarriersByBookRefId and deleteBarriers both pass
   * that id straight to the barrier DAO.
   */
  public void saveOrUpdateBarriers(final List<Barrier> bList) {
    mBarrierDao.saveBarriers(bList);
  }

  public List<Barrier> getBarriersByBookRefId(final String bookRefId) {
    return mBarrierDao.getBarriersByBookRefId(bookRefId);
  }

  public void deleteBarriers(final String bookRefId) {
    mBarrierDao.deleteBarrier(bookRefId);
  }
}
