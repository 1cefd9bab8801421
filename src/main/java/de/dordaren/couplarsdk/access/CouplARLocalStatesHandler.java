/*
 * Decides, call by call, whether SDK data comes from the remote request handler or from the local
 * database, and keeps the local records in step with what the user does. The content and file
 * loaders first pass an ICallbackIsOnline to checkActiveInternetConnection, where onFailure and
 * onResponse both lead into isOnline(false or true). From there they either fetch remotely,
 * merging fetched contents with stored flags, or fall back to database rows and existing files.
 * Package and couple loads skip that check and use the database only when the fetch reports
 * onFailure. The command methods switch on mode strings to bookmark, store, clear or unbookmark a
 * content, edit the my-list and barrier tables, and wipe files and databases; single-item methods
 * wrap their argument in a singleton list and delegate to the list variants.
 */
package de.dordaren.couplarsdk.access;

import android.content.Context;
import android.util.Log;

import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.cloud.ICallbackFile;
import de.dordaren.couplarsdk.access.cloud.ICallbackIsOnline;
import de.dordaren.couplarsdk.access.cloud.ICallbackModelResponse;
import de.dordaren.couplarsdk.access.cloud.ICouplARRequestHandler;
import de.dordaren.couplarsdk.access.db.CouplARDBHandler;
import de.dordaren.couplar.utils.DateHelper;
import de.dordaren.couplarsdk.helpers.FileApiHelper;
import de.dordaren.couplarsdk.models.Barrier;
import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.BookPage;
import de.dordaren.couplarsdk.models.BookPageContent;
import de.dordaren.couplarsdk.models.FileBundle;
import de.dordaren.couplarsdk.models.IconBundle;
import de.dordaren.couplarsdk.models.MyBook;
import de.dordaren.couplarsdk.models.ZipBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * No public method returns data: every one is void and answers only through the callback it was
 * given. The only state is the three collaborators fixed at construction; the command methods also
 * reach the file handler through the CouplARSDK singleton.
 */
public class CouplARLocalStatesHandler implements ICouplARLocalStatesHandler {
    /**
     * Mode values for handleMyLists. A String switch matches with equals, so matching is exact and
     * case-sensitive, and any other value runs neither branch.
     */
    private static final String ADDLIST = "add_list";
    private static final String REMOVELIST = "remove_list";
    /**
     * Mode values for handleBookmarkOrDownloadContent; they must match these lowercase strings
     * exactly.
     */
    private static final String BOOKMARK = "bookmark";
    private static final String UNBOOKMARK = "unbookmark";
    private static final String STORE = "store";
    private static final String CLEAR = "clear";
    /**
     * Mode values for handleBarrier. Unlike the other modes they are uppercase, so callers must
     * pass "LOAD" or "UPDATE" exactly.
     */
    private static final String LOAD = "LOAD";
    private static final String UPDATE = "UPDATE";
    /**
     * Download status values put on contents: DOWNLOADED when the stored flag is Boolean.TRUE,
     * NOTDOWNLOADED when it is false or null, or when the content has no database row.
     */
    private static final Integer DOWNLOADED = 2;
    private static final Integer NOTDOWNLOADED = 0;
    private static final Integer INPROGRESSDOWNLOADED = 1;

    /**
     * Remote side: connectivity checks and the fetch calls for files, contents, packages and
     * couples.
     */
    private ICouplARRequestHandler couplARRequestHandler;
    /**
     * Local side: each lookup, save and delete of packages, pages, contents, bundles, barriers and
     * my-list rows goes through this handler.
     */
    private CouplARDBHandler couplARDBHandler;
    private Context context;

    public CouplARLocalStatesHandler(ICouplARRequestHandler couplARRequestHandler, CouplARDBHandler couplARDBHandler, Context context) {
        this.couplARDBHandler = couplARDBHandler;
        this.couplARRequestHandler = couplARRequestHandler;
        this.context = context;
    }

    /**
     * Builds the handler exactly as the constructor does, from the same three collaborators.
     */
    public static CouplARLocalStatesHandler newInstance(ICouplARRequestHandler couplARRequestHandler, CouplARDBHandler couplARDBHandler, Context context) {
        return new CouplARLocalStatesHandler(couplARRequestHandler, couplARDBHandler, context);
    }

    @Override
    public void loadOrFetchFile(FileBundle fileBundle, File targetDir, ICallbackFile fileResponse){
        // targetDir is reassigned to a file inside the given directory, named by the bundle id
        // followed by whatever FileApiHelper.getFileExtension returns for the bundle's file path.
        // The list method therefore receives that single file path, and all its exists checks test
        // this file, not the directory.
        targetDir = new File(targetDir, fileBundle.getId() + FileApiHelper.getFileExtension(fileBundle.getFilePath()));
        loadOrFetchFiles(Collections.singletonList(fileBundle), targetDir, fileResponse);
    }

    @Override
    public void loadOrFetchFiles(List<FileBundle> fileBundles, File targetDir, ICallbackFile fileResponse) {
        // Nothing happens until this callback is handed to checkActiveInternetConnection at the
        // end of the method. onFailure maps to offline and onResponse to online, so every decision
        // below runs inside isOnline.
        ICallbackIsOnline online = new ICallbackIsOnline() {
            @Override
            public void isOnline(boolean isOnline) {
                // The URLs of all bundles are gathered once. Every fetchFiles call below passes
                // this whole list together with the one targetDir, not just the current bundle's
                // URL.
                List<String> urls = fileBundles.stream().map(fileBundle -> fileBundle.getUrl()).collect(Collectors.toList());
                Log.d(CouplARLocalStatesHandler.class.getName(), "isonline: "+isOnline);
                Log.d(CouplARLocalStatesHandler.class.getName(), "urlsize: "+urls.size());
                // Each bundle is decided on its own. With three bundles, fetchFiles can therefore
                // be called up to three times with the same URL list, and fileResponse can fire
                // once per bundle, or once per database row found for it.
                for(FileBundle fileBundle : fileBundles){
                    List<FileBundle> dbFileBundles = couplARDBHandler.getFileBundlesById(fileBundle.getId());

                    Log.d(CouplARLocalStatesHandler.class.getName(), "fileBundle: "+fileBundle.toString());
                    Log.d(CouplARLocalStatesHandler.class.getName(), "dbFileBundles empty: "+dbFileBundles.isEmpty());

                    // A URL containing ".zip" goes to the network whenever the device is online.
                    // The database rows and any existing target file are ignored in that case.
                    if(fileBundle.getUrl().contains(".zip") && isOnline){
                        couplARRequestHandler.fetchFiles(targetDir, fileResponse, urls);
                    } else if(!dbFileBundles.isEmpty()){
                        // One outcome is reported for each stored row with this id, so two rows
                        // for one id give two callbacks.
                        for(FileBundle dbFileBundle : dbFileBundles){
                            Log.d(CouplARLocalStatesHandler.class.getName(), "dbFileBundle: "+dbFileBundle.toString());
                            Log.d(CouplARLocalStatesHandler.class.getName(), "targetdir esists: "+targetDir.getAbsolutePath());
                            Log.d(CouplARLocalStatesHandler.class.getName(), "targetdir esists: "+targetDir.exists());
                            Log.d(CouplARLocalStatesHandler.class.getName(), "targetdir isfile: "+targetDir.isFile());
                            // ->  load from fileresources (db, local)
                            if(targetDir.exists() && (!isOnline || (fileBundle.getFileVersion() != null && !fileBundle.getFileVersion().isEmpty() && fileBundle.getFileVersion().equals(dbFileBundle.getFileVersion())))){
                                fileResponse.onFileLoadSuccess(targetDir);
                            } else if(isOnline) {
                                couplARRequestHandler.fetchFiles(targetDir, fileResponse, urls);
                            } else {
                                // Offline with no usable target file: the failure is reported with
                                // a null Call, so handlers must not dereference it.
                                fileResponse.onFailure(null, new IOException("couldnt load local files"));
                            }
                        }
                    } else {
                        // no database entry: use local files or fetch them
                        if(targetDir.exists() && (!isOnline || (fileBundle.getFileVersion() != null && !fileBundle.getFileVersion().isEmpty()))){
                            fileResponse.onFileLoadSuccess(targetDir);
                        } else if(isOnline) {
                            couplARRequestHandler.fetchFiles(targetDir, fileResponse, urls);
                        } else {
                            fileResponse.onFailure(null, new IOException("couldnt load local files"));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                isOnline(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                isOnline(true);
            }
        };
        couplARRequestHandler.checkActiveInternetConnection(context, online);
    }

    @Override
    public void loadOrFetchContent(String parentId, String filterOption, boolean publish, ICallbackModelResponse response) {
        // Delegates with a one-element parent list; the callback then receives the merged or
        // stored contents of that single parent.
        loadOrFetchContents(Collections.singletonList(parentId), filterOption, publish, response);
    }

    @Override
    public void loadOrFetchContents(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response) {
        ICallbackIsOnline online = new ICallbackIsOnline() {
            @Override
            public void onFailure(Call call, IOException e) {
                isOnline(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                isOnline(true);
            }

            @Override
            public void isOnline(boolean isOnline) {
                // Stored contents are read before the online decision. The offline path and the
                // merge of fetched contents both use this same snapshot.
                List<BookPageContent> localContents = couplARDBHandler.getBookPageContentByParentIds(parentIds);
                if(!isOnline){
                    // Offline: only stored contents are answered, with no network call.
                    HandleLocalContents(localContents);
                } else {
                    // Online: the server list is fetched. A failed fetch falls back to the same
                    // local handling as offline.
                    couplARRequestHandler.fetchContents(parentIds, filterOption, publish, new ICallbackModelResponse() {
                        @Override
                        public void onModelBuildSuccess(List<?> model) {
                            // filled from a parallel stream, so it must be synchronized
                            List<BookPageContent> bookPageContentsList = Collections.synchronizedList(new ArrayList<>());
                            //get contents stream
                            Stream<BookPageContent> contentsStream = ((List<BookPageContent>)model).stream();
                            //check available contents against database version
                            contentsStream.parallel().map(content ->{
                                // Each fetched content is matched by id against the local
                                // snapshot. On a match, its download status, stored flag, added
                                // date and bookmark flag are copied from the row, and the content
                                // is queued for a database update. Contents with no match are
                                // marked NOTDOWNLOADED. The collected list is not kept; the caller
                                // sees these changes through the model objects themselves.
                                Optional<BookPageContent> bpcOpt = localContents.stream().parallel().filter(localContent -> localContent.getId().equals(content.getId())).findAny();
                                if(bpcOpt.isPresent()){
                                    // A null stored flag counts as not stored.
                                    content.setDownloadStatus(Boolean.TRUE.equals(bpcOpt.get().getStored()) ? DOWNLOADED : NOTDOWNLOADED);
                                    // Stored flag, added date and bookmark come from the database,
                                    // so the user's local state survives the fresh server copy.
                                    content.setStored(bpcOpt.get().getStored());
                                    content.setAddedDate(bpcOpt.get().getAddedDate());
                                    content.setBookmarked(bpcOpt.get().getBookmarked());
                                    bookPageContentsList.add(content);
                                } else {
                                    content.setDownloadStatus(NOTDOWNLOADED);
                                }
                                return content;
                            }).collect(Collectors.toList());
                            //return contents to view
                            response.onModelBuildSuccess(model);
                            //update contents already known to the database
                            if(bookPageContentsList.size() > 0){
                                // Only contents already in the database are rewritten. New server
                                // contents are not inserted here; in this class, contents are
                                // written only by the bookmark and store commands.
                                couplARDBHandler.saveOrUpdateContents((bookPageContentsList));
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed fetch answers with the stored snapshot, the same as being
                            // offline.
                            HandleLocalContents(localContents);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                        }
                    });
                }
            }

            // Returns only contents whose stored flag is Boolean.TRUE, so bookmarked but unstored
            // contents are left out offline. Each kept content gets the file bundles and icon
            // bundle saved under its id, the rows that the bookmark and store commands wrote with
            // this content id as parent.
            private void HandleLocalContents(List<BookPageContent> localContents) {
                //retrieve saved content for offline use
                List<BookPageContent> listLocalContents = new ArrayList<>();

                //keeps only stored contents and attaches their file and icon bundles
                Log.d("FIXTEST!!!", "localcontents size pre: "+localContents.size());
                localContents.forEach(content -> {
                    if (Boolean.TRUE.equals(content.getStored())) {
                        // Marked DOWNLOADED because a true stored flag is the only case kept.
                        content.setDownloadStatus(DOWNLOADED);
                        List<FileBundle> fileBundleList = couplARDBHandler.getFileBundlesByParentId(content.getId());
                        IconBundle iconBundle = couplARDBHandler.getIconBundlesByParentId(content.getId());
                        content.setIconBundle(iconBundle);
                        content.setFileBundle(fileBundleList);
                        listLocalContents.add(content);
                    }
                });
                Log.d("FIXTEST!!!", "localcontents size after: "+listLocalContents.size());
                // Always answers, even with an empty list when nothing is stored.
                response.onModelBuildSuccess(listLocalContents);
            }
        };
        couplARRequestHandler.checkActiveInternetConnection(context, online);
    }

    @Override
    public void loadOrFetchCouplePackage(String parentId, String filterOption, boolean publish, ICallbackModelResponse response) {
        loadOrFetchCouplePackages(Collections.singletonList(parentId), filterOption, publish, response);
    }

    @Override
    public void loadOrFetchCouplePackages(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response) {
        // No connectivity check is made here: only an onFailure from the fetch leads to the
        // database fallback.
        couplARRequestHandler.fetchCouplePackages(parentIds, filterOption, publish, new ICallbackModelResponse() {
            @Override
            public void onModelBuildSuccess(List<?> model) {
                // Each fetched package is enriched from the database one id at a time, with two
                // lookups per package: one for my-list membership and one for whether the package
                // is already saved.
                List<Book> bookList = ((List<Book>)model).stream().map(book -> {
                    List<MyBook> myBookList = couplARDBHandler.getMyBooks(Collections.singletonList(book.getId()));
                    List<Book> dbPackages = couplARDBHandler.getCouplePackages(Collections.singletonList(book.getId()));

                    // A package counts as in the user's list when any MyBook row exists for its
                    // id.
                    if(!myBookList.isEmpty()){
                        book.setInMyList(true);
                    } else {
                        book.setInMyList(false);
                    }
                    //reset resolved status in barriers
                    if(!dbPackages.isEmpty()){
                        // For a package that is already saved, the server's barriers are replaced
                        // by the stored ones, so resolved states set locally are kept.
                        book.setBarriers(couplARDBHandler.getBarriersByBookRefId(book.getId()));
                    } else {
                        // For an unsaved package, each barrier is tagged with the package id, so a
                        // later save by bookmark or store puts it where getBarriersByBookRefId
                        // finds it.
                        List<Barrier> local_barrier_list = book.getBarriers().stream().map(barrier -> {
                            barrier.setBookRefId(book.getId());
                            barrier.setResolved(false);
                            return barrier;
                        }).collect(Collectors.toList());
                        book.setBarriers(local_barrier_list);
                    }
                    return book;
                }).collect(Collectors.toList());
                response.onModelBuildSuccess(bookList);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Fetch failure: the stored packages for these parents are returned instead, with
                // my-list, barriers and zip bundles filled from their own tables.
                List<Book> couplePackages = couplARDBHandler.getCouplePackagesByParentIds(parentIds);
                couplePackages.forEach((Book book) -> {
                    // Every package in the offline result carries a null icon URL.
                    book.setIconUrl(null);
                    //check booklist for packages
                    List<MyBook> myBookList = couplARDBHandler.getMyBooks(Collections.singletonList(book.getId()));
                    if(!myBookList.isEmpty()){
                        book.setInMyList(true);
                    } else {
                        book.setInMyList(false);
                    }
                    //check barriers for packages
                    List<Barrier> barrierList = couplARDBHandler.getBarriersByBookRefId(book.getId());
                    book.setBarriers(barrierList);
                    //check zipbundle for packages
                    book.setZipBundle(couplARDBHandler.getZipBundlesByParentId(book.getId()));
                });
                response.onModelBuildSuccess(couplePackages);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    @Override
    public void loadOrFetchCouple(String parentId, String filterOption, boolean publish, ICallbackModelResponse response) {
        loadOrFetchCouples(Collections.singletonList(parentId), filterOption, publish, response);
    }

    @Override
    public void loadOrFetchCouples(List<String> parentIds, String filterOption, boolean publish, ICallbackModelResponse response) {
        // Couples are passed through unchanged on success; unlike contents, there is no merging
        // with stored state.
        couplARRequestHandler.fetchCouples(parentIds, filterOption, publish, new ICallbackModelResponse() {
            @Override
            public void onModelBuildSuccess(List<?> model) {
                //returns the fetched couples
                response.onModelBuildSuccess(model);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Fetch failure: stored pages for these parent ids are returned, possibly as an
                // empty list.
                List<BookPage> localCouples = couplARDBHandler.getCouplesByParentIds(parentIds);
                response.onModelBuildSuccess(localCouples);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    //handles the bookmark, unbookmark, store and clear commands for a content
    @Override
    public void handleBookmarkOrDownloadContent(Context context, Book book, BookPage couple, BookPageContent content, String mode, ICallbackModelResponse activityCallback) {
        Log.d("command:", mode);
        // Only BOOKMARK tolerates a null content or couple. UNBOOKMARK and CLEAR dereference
        // content, couple and book, and STORE dereferences content and book. An unknown mode
        // matches no case and never calls activityCallback.
        switch (mode) {
            case BOOKMARK:
                // Bookmarking writes the whole chain: package, its barriers and zip bundles, the
                // page if given, then the content with its icon and file bundles.
                couplARDBHandler.saveOrUpdateBooks(Collections.singletonList(book));
                couplARDBHandler.saveOrUpdateBarriers(book.getBarriers());
                // Each zip bundle gets the package id as parent before saving, which is what
                // getZipBundlesByParentId looks up in the offline package path.
                List<ZipBundle> zipBundleList = book.getZipBundle().stream().map(zipBundle -> {
                    zipBundle.setParentId(book.getId());
                    return zipBundle;
                }).collect(Collectors.toList());
                couplARDBHandler.saveOrUpdateZipBundle(book.getZipBundle());
                if(couple != null){
                    couplARDBHandler.saveOrUpdateBookPages(Collections.singletonList(couple));
                }
                if(content != null){
                    content.setBookmarked(true);
                    //set added date on operation (bookmark, store)
                    content.setAddedDate(DateHelper.getAddedTime());
                    couplARDBHandler.saveOrUpdateContents(Collections.singletonList(content));
                    //save icon-bundle
                    if(content.getIconBundle() != null){
                        // The icon bundle's parent is set whenever it exists, but it is saved only
                        // when its id is non-null and non-empty.
                        content.getIconBundle().setParentId(content.getId());
                    }
                    if(content.getIconBundle() != null && content.getIconBundle().getId() != null && !content.getIconBundle().getId().isEmpty()){
                        couplARDBHandler.saveOrUpdateIconBundle(content.getIconBundle());
                    }
                    //save file-bundle
                    List<FileBundle> fileBundleList = content.getFileBundle().stream().map(fileBundle -> {
                        fileBundle.setParentId(content.getId());
                        return fileBundle;
                    }).collect(Collectors.toList());
                    couplARDBHandler.saveOrUpdateFileBundle(fileBundleList);
                }
                // Answers with a one-element list holding the content, which is null when no
                // content was given.
                activityCallback.onModelBuildSuccess(Collections.singletonList(content));
                break;
            case UNBOOKMARK:
                // A content with stored true only loses its bookmark flag and keeps its row, files
                // and bundles. A content with false or null stored is deleted along with its
                // bundles.
                if(content.getStored() != null && content.getStored()){
                    // only unbookmark option when content already downloaded
                    content.setBookmarked(false);
                    couplARDBHandler.saveOrUpdateContents(Collections.singletonList(content));
                } else {
                    // other options when not yet downloaded, delete content
                    couplARDBHandler.deleteContents(Collections.singletonList(content.getId()));
                    // File bundle rows are deleted by their ids; content.getFileBundle() must be
                    // non-null here.
                    couplARDBHandler.deleteFileBundles(content.getFileBundle().stream().map(FileBundle::getId).collect(Collectors.toList()));
                    if(content.getIconBundle() != null){
                        couplARDBHandler.deleteIconBundles(content.getIconBundle().getId());
                    }
                    //delete the page when it has no contents left
                    if(couplARDBHandler.getBookPageContentByParentIds(Collections.singletonList(couple.getId())).isEmpty()){
                        // After the content row is gone the page is re-queried, so deleting the
                        // last content also deletes its page.
                        couplARDBHandler.deleteCouples(Collections.singletonList(couple.getId()));
                    }
                    //delete the package when it has no pages left
                    if(couplARDBHandler.getCouplesByParentIds(Collections.singletonList(book.getId())).isEmpty()){
                        couplARDBHandler.deleteBarriers(book.getId());
                        couplARDBHandler.deleteCouplePackages(Collections.singletonList(book.getId()));
                    }
                }
                activityCallback.onModelBuildSuccess(Collections.singletonList(content));
                break;
            case STORE:
                // STORE needs a non-null, non-empty file bundle list; otherwise the case ends
                // without any download or callback.
                if(content.getFileBundle() != null && !content.getFileBundle().isEmpty()){
                    IconBundle iconBundle = content.getIconBundle();
                    File folder = CouplARSDK.getInstance().couplARFileHandler.getContentDir(context, content.getId(), false);
                    // The icon folder is resolved only when an icon bundle exists, and stays null
                    // otherwise.
                    File iconfolder = iconBundle == null ? null : CouplARSDK.getInstance().couplARFileHandler.getIconDir(context, iconBundle.getId(), false);
                    //copy used to count the remaining file downloads
                    List<FileBundle> fileBundleListClone = new ArrayList<>(content.getFileBundle());
                    // All file bundles are fetched into the content folder, and onFileLoadSuccess
                    // is expected once per file. Database writes wait for the countdown below.
                    couplARRequestHandler.fetchFiles(content.getFileBundle(), folder, new ICallbackFile() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            activityCallback.onFailure(call, e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                        }

                        @Override
                        public void onFileLoadSuccess(File resourceFolder) {
                            // Counts successes down. With three bundles the clone starts at size
                            // three: the first success removes one (size two), the second removes
                            // one (size one), and the third sees size one and persists. A failure
                            // goes straight to the caller and does not move the count.
                            if(fileBundleListClone.size() <= 1){
                                // all files loaded: persist package, page and content
                                if(iconBundle != null) {
                                    iconBundle.setParentId(content.getId());
                                }
                                couplARDBHandler.saveOrUpdateBooks(Collections.singletonList(book));
                                couplARDBHandler.saveOrUpdateBookPages(Collections.singletonList(couple));
                                List<ZipBundle> zipBundleList = book.getZipBundle().stream().map(zipBundle -> {
                                    zipBundle.setParentId(book.getId());
                                    return zipBundle;
                                }).collect(Collectors.toList());
                                couplARDBHandler.saveOrUpdateZipBundle(book.getZipBundle());

                                // The stored flag set here is what makes HandleLocalContents
                                // return this content offline and what makes UNBOOKMARK keep its
                                // row.
                                content.setStored(true);
                                //set added date on operation (bookmark, store)
                                content.setAddedDate(DateHelper.getAddedTime());
                                couplARDBHandler.saveOrUpdateContents(Collections.singletonList(content));

                                couplARDBHandler.saveOrUpdateBarriers(book.getBarriers());
                                List<FileBundle> fileBundleList = content.getFileBundle().stream().map(fileBundle -> {
                                    fileBundle.setParentId(content.getId());
                                    return fileBundle;
                                }).collect(Collectors.toList());
                                couplARDBHandler.saveOrUpdateFileBundle(fileBundleList);
                                if(iconBundle != null) {
                                    // The icon is fetched only after the database writes, and its
                                    // callbacks are empty, so the icon download's outcome never
                                    // reaches the caller.
                                    couplARRequestHandler.fetchFile(iconBundle, iconfolder, new ICallbackFile() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {

                                        }

                                        @Override
                                        public void onFileLoadSuccess(File resourceFolder) {
                                        }
                                    });
                                }
                                if(content.getIconBundle() != null && content.getIconBundle().getId() != null && !content.getIconBundle().getId().isEmpty()){
                                    couplARDBHandler.saveOrUpdateIconBundle(content.getIconBundle());
                                }
                                // Reported once, on the final file success, after every row above
                                // has been saved.
                                activityCallback.onModelBuildSuccess(Collections.singletonList(content));
                            } else {
                                // Each earlier success only shrinks the countdown copy;
                                // content.getFileBundle() itself is not changed.
                                fileBundleListClone.remove(0);
                            }
                        }
                    });
                }
                break;
            case CLEAR:
                // With no file bundles, nothing is deleted, but the callback below still answers.
                if(content.getFileBundle() != null && !content.getFileBundle().isEmpty()){
                    IconBundle iconBundle = content.getIconBundle();
                    // The content and icon folders are deleted first, whether or not the content
                    // is bookmarked.
                    File contentfolder = CouplARSDK.getInstance().couplARFileHandler.getContentDir(context, content.getId(), false);
                    if(iconBundle != null) {
                        File iconfolder = CouplARSDK.getInstance().couplARFileHandler.getIconDir(context, iconBundle.getId(), false);
                        CouplARSDK.getInstance().couplARFileHandler.deleteDirectory(iconfolder);
                    }
                    CouplARSDK.getInstance().couplARFileHandler.deleteDirectory(contentfolder);

                    if(content.getBookmarked() != null && content.getBookmarked()){
                        // bookmarked content keeps its record, only the stored state and bundles are removed
                        content.setStored(false);
                        couplARDBHandler.saveOrUpdateContents(Collections.singletonList(content));
                        // Bookmarked content keeps its row, but its file and icon bundle rows are
                        // still removed.
                        couplARDBHandler.deleteFileBundles(content.getFileBundle().stream().map(FileBundle::getId).collect(Collectors.toList()));
                        if(iconBundle != null) {
                            couplARDBHandler.deleteIconBundles(iconBundle.getId());
                        }
                    } else {
                        // Unbookmarked content is fully removed, then the same page and package
                        // cascade as UNBOOKMARK runs.
                        couplARDBHandler.deleteContents(Collections.singletonList(content.getId()));
                        couplARDBHandler.deleteFileBundles(content.getFileBundle().stream().map(FileBundle::getId).collect(Collectors.toList()));
                        if(iconBundle != null) {
                            couplARDBHandler.deleteIconBundles(iconBundle.getId());
                        }
                        //delete the page when it has no contents left
                        if(couplARDBHandler.getBookPageContentByParentIds(Collections.singletonList(couple.getId())).isEmpty()){
                            couplARDBHandler.deleteCouples(Collections.singletonList(couple.getId()));
                        }
                        //delete the package when it has no pages left
                        if(couplARDBHandler.getCouplesByParentIds(Collections.singletonList(book.getId())).isEmpty()){
                            couplARDBHandler.deleteBarriers(book.getId());
                            // Unlike UNBOOKMARK, clearing also deletes the package's zip bundle
                            // rows when the package goes away.
                            couplARDBHandler.deleteZipBundles(book.getZipBundle().stream().map(ZipBundle::getId).collect(Collectors.toList()));
                            couplARDBHandler.deleteCouplePackages(Collections.singletonList(book.getId()));
                        }
                    }
                }
                // CLEAR always answers with the content, even when nothing was deleted.
                activityCallback.onModelBuildSuccess(Collections.singletonList(content));
                break;
        }
    }

    @Override
    public void handleMyList(String packageId, String mode, ICallbackModelResponse response) {
        handleMyLists(Collections.singletonList(packageId), mode, response);
    }

    @Override
    public void handleMyLists(List<String> packageIds, String mode, ICallbackModelResponse response) {
        // ADDLIST saves one MyBook per id, stamped with the current added time. REMOVELIST deletes
        // by id. Any other mode changes nothing, yet the ids are still echoed back below.
        switch (mode) {
            case ADDLIST:
                couplARDBHandler.saveOrUpdateMyBooks(packageIds.stream().map(id -> new MyBook(id, DateHelper.getAddedTime())).collect(Collectors.toList()));
                break;
            case REMOVELIST:
                couplARDBHandler.deleteMyBooks(packageIds);
                break;
        }
        response.onModelBuildSuccess(packageIds);
    }

    @Override
    public void clearCache(Context context, ICallbackModelResponse response) {
        //delete stored files
        File iconsDir = CouplARSDK.getInstance().couplARFileHandler.getIconsDir(context, false);
        // The SDK icon and content folders are deleted along with the app's whole cache and files
        // directories, not only the SDK subfolders.
        File contentsDir = CouplARSDK.getInstance().couplARFileHandler.getContentsDir(context, false);
        File cacheDir = context.getCacheDir();
        File filesDir = context.getFilesDir();
        // Files go first, then every database table through deleteAllDatabase. The caller then
        // gets a single true.
        CouplARSDK.getInstance().couplARFileHandler.deleteDirectory(cacheDir);
        CouplARSDK.getInstance().couplARFileHandler.deleteDirectory(iconsDir);
        CouplARSDK.getInstance().couplARFileHandler.deleteDirectory(contentsDir);
        CouplARSDK.getInstance().couplARFileHandler.deleteDirectory(filesDir);
        //delete database
        couplARDBHandler.deleteAllDatabase();

        response.onModelBuildSuccess(Collections.singletonList(true));
    }

    @Override
    public void clearOldData(Context context, ICallbackModelResponse response) {
        // Removes the "couplesdk" folder, the app's cache and files directories, the database
        // named "couplesdk-db" and four named shared-preference files. The first of those files is
        // the app's default preferences file, named after its package. The database behind
        // couplARDBHandler is not touched here.
        File oldSdkRootDir = CouplARSDK.getInstance().couplARFileHandler.getCouplesDir("couplesdk", context);
        File cacheDir = context.getCacheDir();
        File filesDir = context.getFilesDir();
        CouplARSDK.getInstance().couplARFileHandler.deleteDirectory(oldSdkRootDir);
        CouplARSDK.getInstance().couplARFileHandler.deleteDirectory(cacheDir);
        CouplARSDK.getInstance().couplARFileHandler.deleteDirectory(filesDir);
        context.deleteDatabase("couplesdk-db");
        context.deleteSharedPreferences(context.getPackageName() + "_preferences");
        context.deleteSharedPreferences("ExtendedUserSettings");
        context.deleteSharedPreferences("GTPlayerPurchases");
        context.deleteSharedPreferences("com.google.android.gms.appid");
        response.onModelBuildSuccess(Collections.singletonList(true));
    }

    @Override
    public void handleBarrier(Context context, String bookRefId, Barrier barrier, String mode, ICallbackModelResponse response) {
        // UPDATE saves the given barrier and echoes it back, ignoring bookRefId. LOAD returns the
        // stored barriers for bookRefId, ignoring the barrier argument. Any other mode sends no
        // callback.
        switch (mode) {
            case UPDATE:
                couplARDBHandler.saveOrUpdateBarriers(Collections.singletonList(barrier));
                response.onModelBuildSuccess(Collections.singletonList(barrier));
                break;
            case LOAD:
                response.onModelBuildSuccess(couplARDBHandler.getBarriersByBookRefId(bookRefId));
                break;
        }
    }

    @Override
    public void isNetworkAvailiable(Context context, ICallbackIsOnline online){
        // Answers with isOnline directly from the request handler's isNetworkAvailable result; the
        // given callback's onFailure and onResponse are not used here.
        if(couplARRequestHandler.isNetworkAvailable(context)){
            online.isOnline(true);
        } else {
            online.isOnline(false);
        }
    }

    @Override
    public void loadOrFetchFiles(File targetDir, ICallbackFile fileResponse, List<String> urls) {
    }
}
