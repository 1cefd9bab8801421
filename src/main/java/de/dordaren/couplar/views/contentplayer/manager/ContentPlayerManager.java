/*
 * Turns a content-executed event from the global emitter into the matching player: plain web types
 * go to the web player, map, calendar, email and call types go to their own players, and native
 * audio, video and document types go through a file lookup. For native types,
 * HandleFileForContentPlayer picks a file bundle by extension, asks the SDK's local states handler
 * for the parent's content list, loads the file into a content directory, then loads the icon, and
 * only then starts the player activity with both paths. Content-list and file failures hide the
 * spinner and show a toast on the main looper, while an icon failure still starts the player with
 * the icon's URL.
 */
package de.dordaren.couplar.views.contentplayer.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import de.dordaren.couplar.R;
import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplar.events.ICustomEventContents;
import de.dordaren.couplar.views.contentplayer.ContentPlayerCalendar;
import de.dordaren.couplar.views.contentplayer.ContentPlayerCall;
import de.dordaren.couplar.views.contentplayer.ContentPlayerEmail;
import de.dordaren.couplar.views.contentplayer.ContentPlayerNativeDocument;
import de.dordaren.couplar.views.contentplayer.ContentPlayerNativePosition;
import de.dordaren.couplar.views.contentplayer.ContentPlayerNativeVideoActivity;
import de.dordaren.couplar.views.contentplayer.WebContentPlayer;
import de.dordaren.couplar.views.contentplayer.audiocontent.ContentPlayerNativeAudioActivity;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.ICouplARLocalStatesHandler;
import de.dordaren.couplarsdk.access.cloud.ICallbackFile;
import de.dordaren.couplarsdk.access.cloud.ICallbackModelResponse;
import de.dordaren.couplarsdk.models.BookPageContent;
import de.dordaren.couplarsdk.models.FileBundle;
import de.dordaren.couplarsdk.models.IconBundle;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ContentPlayerManager implements ICustomEventContents {

    /**
     * Used for toasts, the main looper, the SDK's content and icon directories and starting the
     * player activity.
     */
    Context context;

    public ContentPlayerManager(Context context) {
        this.context = context;

        // Registration is what makes OnContentExecuted run when the emitter fires a content event.
        GlobalEventEmitter.getInstance().add_CustomEventContentsEventListener(this);
    }

    /**
     * HomeScreenView, which creates the manager, removes the listener when it is destroyed.
     */
    @Override
    protected void finalize() throws Throwable {
        GlobalEventEmitter.getInstance().remove_CustomEventContentsEventListener(this);

        super.finalize();
    }

    @Override
    public void OnContentExecuted(BookPageContent content) {
        // Each extension is matched as a substring of a bundle's URL or file path, not as a
        // suffix.
        String[] webdocument = {".pdf"};
        String[] webaudios = {".mp3", ".aac", ".wav", ".flac", ".m4a"};
        String[] webvideos = {".mp4", ".webmd", ".mkv", ".avi", ".wmv", ".mov", ".m4v"};


        // Only the native types below reach the file lookup; an unknown type starts nothing, so
        // the default only hides the spinner.
        switch (content.getContentType()) {
            case "web":
            case "web.video":
            case "web.audio":
            case "web.local":
            case "sendto":
                new WebContentPlayer().executeWebContent(content, this.context);
                break;
            case "web.audio.native":
                HandleFileForContentPlayer(content, ContentPlayerNativeAudioActivity.class, webaudios);
                break;
            case "web.video.native":
                HandleFileForContentPlayer(content, ContentPlayerNativeVideoActivity.class, webvideos);
                break;
            case "web.document":
                // A meta URL containing ".pdf" becomes a temporary bundle; for content id "42" its
                // id is "42_native_pdf_temp" and its file path "42_native_pdf_temp.pdf".
                if (content.getMeta() != null && content.getMeta().getUrl() != null && content.getMeta().getUrl().contains(".pdf")) {
                    FileBundle filebundle = new FileBundle();
                    filebundle.setId(content.getId() + "_native_pdf_temp");
                    filebundle.setUrl(content.getMeta().getUrl());
                    filebundle.setFilePath(filebundle.getId() + ".pdf");

                    // The bundle is appended to the content's own list so the lookup can find it,
                    // but an earlier bundle that already matches ".pdf" is picked first.
                    content.getFileBundle().add(filebundle);
                } else {
                    // Without a pdf URL the break skips the fall-through, so no native document
                    // player starts.
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    break;
                }
                // falls through: the temporary pdf bundle is played natively
            case "web.document.native":
                HandleFileForContentPlayer(content, ContentPlayerNativeDocument.class, webdocument);
                break;
            case "web.map.position":
                new ContentPlayerNativePosition().executeContent(context, content);
                break;
            case "calendar":
                new ContentPlayerCalendar().executeContent(context, content);
                break;
            case "email":
                new ContentPlayerEmail().executeContent(context, content);
                break;
            case "call":
                new ContentPlayerCall().executeContent(context, content);
                break;
            // Nothing is started for this type, so the spinner must be hidden here.
            default:
                GlobalEventEmitter.getInstance().invoke_HideSpinner();
                break;
        }
    }

    /**
     * Picks a file bundle, resolves the content's stored state, loads the file and then the icon,
     * and starts the player activity. An empty or null bundle list only hides the spinner.
     */
    private void HandleFileForContentPlayer(BookPageContent bookPageContent, final Class<?> classReference, String[] fileTypes) {

        // Without any bundle there is nothing to load, so the spinner is hidden and no player
        // starts.
        if (bookPageContent.getFileBundle() == null || bookPageContent.getFileBundle().isEmpty()) {
            GlobalEventEmitter.getInstance().invoke_HideSpinner();
            return;
        }

        FileBundle filebundle = null;

        if (fileTypes != null && fileTypes.length > 0) {

            // finde file bundle nach fileType
            for (FileBundle fb : bookPageContent.getFileBundle()) {
                // Bundles form the outer loop, so the first bundle in list order that matches any
                // extension wins; for bundles "a.jpg" and "b.mp3" with the audio list, "b.mp3" is
                // chosen.
                for (String f : fileTypes) {
                    if (fb.getUrl().contains(f) || fb.getFilePath().contains(f)) {
                        filebundle = fb;
                        break;
                    }
                }

                if (filebundle != null) {
                    break;
                }
            }

            // With no match but a meta URL, the content is handed to the web player instead of
            // loading a file.
            if (filebundle == null && bookPageContent.getMeta() != null && bookPageContent.getMeta().getUrl() != null) {
                new WebContentPlayer().executeWebContent(bookPageContent, this.context);
                return;
            }
        }

        // Reached with no match only when no types are given or the content has no meta URL; then
        // the first bundle is loaded whatever its type.
        final FileBundle finalFileBundle = filebundle == null ? bookPageContent.getFileBundle().get(0) : filebundle ;
        final IconBundle finalIconBundle = bookPageContent.getIconBundle();

        final ICouplARLocalStatesHandler couplARLocalStatesHandler = CouplARSDK.getInstance().couplARLocalStatesHandler;
        // The content list is looked up by the parent id, and the entry with this content's id
        // decides which directories the files go to.
        couplARLocalStatesHandler.loadOrFetchContent(bookPageContent.getParentId(), "coupleKey", false, new ICallbackModelResponse() {
            @Override
            public void onModelBuildSuccess(List<?> response) {

                Log.d(ContentPlayerManager.class.getName(), "cpm modelresponse: " + (response == null ? "null" : response.isEmpty() + " empty?"));
                if (response == null || response.isEmpty()) {

                    // Posting to the main looper shows the toast on the UI thread, whichever
                    // thread delivers this callback.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            GlobalEventEmitter.getInstance().invoke_HideSpinner();

                            Toast toast = Toast.makeText(context, context.getString(R.string.a2m_alertdialog_no_internet_text), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });

                    return;
                }

                List<BookPageContent> clientResponse = (List<BookPageContent>)response;

                clientResponse.forEach(c -> {

                    // Only the entry with the same id loads a file; if none matches, nothing is
                    // loaded and no player starts.
                    if (c.getId().equals(bookPageContent.getId())){

                        // Stored TRUE gives false; a stored value of null or FALSE gives true, and
                        // the flag is passed to both the content and the icon directory lookups.
                        final boolean findInLocalStates = !(c.getStored() != null && c.getStored() == true);
                        final File targetDir = CouplARSDK.getInstance().couplARFileHandler.getContentDir(context,bookPageContent.getId(), findInLocalStates);
                        Log.d(ContentPlayerManager.class.getName(), "cpm resp c: " + c.toString() );
                        Log.d(ContentPlayerManager.class.getName(), "cpm resp cstored : " + (c.getStored() == null) );
                        Log.d(ContentPlayerManager.class.getName(), "cpm resp targetdir : " + targetDir.getAbsolutePath() );

                        // The icon is loaded only after the file succeeds, so a file failure never
                        // starts the player.
                        couplARLocalStatesHandler.loadOrFetchFile(finalFileBundle, targetDir, new ICallbackFile() {
                            @Override
                            public void onFileLoadSuccess(File file) {

                                Log.d(ContentPlayerManager.class.getName(), "cpm modelresponse file success ");
                                // Without an icon id there is no icon bundle to load, so the
                                // content's icon URL is passed on as it is.
                                if (finalIconBundle == null || finalIconBundle.getId() == null || finalIconBundle.getId().isEmpty()) {
                                    GlobalEventEmitter.getInstance().invoke_HideSpinner();
                                    startPlayerActivity(classReference, file.getAbsolutePath(), bookPageContent.getIconUrl(), bookPageContent);
                                    return;
                                }

                                final File iconTargetDir = CouplARSDK.getInstance().couplARFileHandler.getIconDir(context, finalIconBundle.getId(), findInLocalStates);
                                couplARLocalStatesHandler.loadOrFetchFile(finalIconBundle, iconTargetDir, new ICallbackFile() {
                                    @Override
                                    public void onFileLoadSuccess(File iconfile) {
                                        GlobalEventEmitter.getInstance().invoke_HideSpinner();
                                        // Passing the icon's absolute path makes the audio
                                        // activity load it as a local file, since it starts with
                                        // "/".
                                        startPlayerActivity(classReference, file.getAbsolutePath(), iconfile.getAbsolutePath(), bookPageContent);
                                    }

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        GlobalEventEmitter.getInstance().invoke_HideSpinner();
                                        // On icon failure the player still starts, with the icon
                                        // bundle's URL, which the audio activity loads as a web
                                        // URL because it does not start with "/".
                                        startPlayerActivity(classReference, file.getAbsolutePath(), bookPageContent.getIconBundle().getUrl(), bookPageContent);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.d(ContentPlayerManager.class.getName(), "cpm modelresponse file failure ");

                                // A missing file ends the chain: the spinner is hidden and a
                                // file-not-found toast is shown on the UI thread.
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlobalEventEmitter.getInstance().invoke_HideSpinner();

                                        Toast toast = Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                });

                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Log.d(ContentPlayerManager.class.getName(), "cpm modelresponse file nafin ");
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(ContentPlayerManager.class.getName(), "cpm modelresponse fail");
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        GlobalEventEmitter.getInstance().invoke_HideSpinner();

                        Toast toast = Toast.makeText(context, context.getString(R.string.a2m_alertdialog_no_internet_text), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(ContentPlayerManager.class.getName(), "cpm modelresponse nafin");
            }
        });
    }

    /**
     * Public so the chain above and other callers can start any player class with the same three
     * extras.
     */
    public void startPlayerActivity(final Class<?> classReference, String filePath, String iconpath, BookPageContent bookPageContent) {

        Intent mediaIntent = new Intent(context, classReference);

        // These keys are the ones the audio activity reads back in onCreate, so renaming one here
        // breaks that lookup.
        mediaIntent.putExtra("file_uri", filePath);
        mediaIntent.putExtra("icon_uri", iconpath);
        mediaIntent.putExtra("bookPageContent", bookPageContent);

        context.startActivity(mediaIntent);
    }

}
