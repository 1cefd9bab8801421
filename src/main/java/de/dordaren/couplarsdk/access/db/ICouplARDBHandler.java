/*
 * Declares the SDK's database operations for each model. Save-or-update methods return lists of
 * the saved model type, delete methods take ids, and lookups go by id or by parent id. Couple
 * packages are Book rows and couples are BookPage rows.
 */
package de.dordaren.couplarsdk.access.db;

import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.BookPage;
import de.dordaren.couplarsdk.models.BookPageContent;
import de.dordaren.couplarsdk.models.FileBundle;
import de.dordaren.couplarsdk.models.IconBundle;
import de.dordaren.couplarsdk.models.MyBook;
import de.dordaren.couplarsdk.models.ZipBundle;

import java.util.List;

/**
 * Database access of the CouplAR SDK.
 */
public interface ICouplARDBHandler {
  List<BookPageContent> saveOrUpdateContents(List<BookPageContent> contentList);
  List<BookPageContent> getBookPageContentById(List<String> id);
  List<BookPageContent> getBookPageContentByParentIds(List<String> parentIds);
  List<BookPage> getCouples(List<String> id);
  /**
   * Deletes of contents, couples, packages, my books and file bundles report a boolean; the icon
   * and zip deletes return nothing.
   */
  boolean deleteContents(List<String> ids);
  List<BookPage> saveOrUpdateBookPages(List<BookPage> coupleList);
  boolean deleteCouples(List<String> ids);
  List<Book> saveOrUpdateBooks(List<Book> cPList);
  List<Book> getCouplePackages(List<String> id);
  boolean deleteCouplePackages(List<String> ids);
  List<MyBook> saveOrUpdateMyBooks(List<MyBook> myBooks);
  boolean deleteMyBooks(List<String> ids);
  List<MyBook> getMyBooks(List<String> ids);
  List<Book> getCouplePackagesByParentIds(List<String> parentId);
  List<BookPage> getCouplesByParentIds(List<String> parentId);
  List<FileBundle> saveOrUpdateFileBundle(List<FileBundle> fileBundles);
  /**
   * File, icon and zip bundle lookups take a single parent id instead of a list, and the icon
   * lookup returns one bundle rather than a list.
   */
  List<FileBundle> getFileBundlesByParentId(String parentId);
  List<FileBundle> getFileBundlesById(String id);
  boolean deleteFileBundles(List<String> ids);
  void saveOrUpdateIconBundle(IconBundle iconBundle);
  void deleteIconBundles(String bundleId);
  IconBundle getIconBundlesByParentId(String parentId);
  void saveOrUpdateZipBundle(List<ZipBundle> zipBundles);
  void deleteZipBundles(List<String> ids);
  List<ZipBundle> getZipBundlesByParentId(String parentId);
  void deleteAllDatabase();
}
