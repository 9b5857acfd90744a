/*
 * Supplies the default handling for the document editor's done, export and file-chooser callbacks,
 * forwarding each one to a handler that callers can swap out. On done, the default handler either
 * overwrites the document's own file or shows a Save / Save As menu. Save As and export both write
 * the document to a temporary file and keep its path in a shared field. They then open a system
 * create-document chooser with request code 999 for export or 998 for save. When the chooser
 * result comes back, the default result handler checks the destination, asking before it replaces
 * a non-empty file, and then moves the temporary file there. The chooser result must therefore
 * arrive after a temporary file has been written.
 */
package com.pspdfkit.listeners;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;

import com.pspdfkit.R;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.BitmapPool;
import com.pspdfkit.framework.FileUtils2;
import com.pspdfkit.framework.Logger2;
import com.pspdfkit.framework.ProgressDialogHelper;
import com.pspdfkit.framework.ReplaceFileDialog;
import com.pspdfkit.framework.ReplaceFileDialog.ReplaceFileCallback;
import com.pspdfkit.framework.ResourceStringUtils;
import com.pspdfkit.framework.SingleResultCallback;
import com.pspdfkit.ui.PdfDocumentEditor;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * This class allows to customize default handling of {@link PdfDocumentEditor} callback methods. You can customize
 * the {@link #getOnDoneHandler()} and {@link #getOnFileChooserResultHandler()} handlers.
 */
public class DefaultDocumentEditorListener implements PdfDocumentEditorListener {

  /**
   * Tag for the warning logged when a chooser result arrives but no temporary file has been
   * prepared.
   */
  private static final String LOG_TAG = "PSPDFKit.DefaultDocumentEditorListener";

  /**
   * Path of the most recently written temporary PDF; it stays null until saveDocumentToDestination
   * succeeds once. The default chooser-result handler reads it, and each later successful Save As
   * or export overwrites it.
   */
  @Nullable private String temporaryProcessedFilePath = null;
  @NonNull private OnDoneHandler onDoneHandler;
  @NonNull private OnExportHandler onExportHandler;
  @NonNull private OnFileChooserResultHandler onFileChooserResultHandler;

  /**
   * The default handlers are anonymous inner classes of this instance, so they share its
   * temporaryProcessedFilePath and call its overridable protected methods.
   */
  public DefaultDocumentEditorListener() {
    // Initialize default handlers.
    onDoneHandler = getDefaultOnDoneHandler();
    onExportHandler = getDefaultOnExportHandler();
    onFileChooserResultHandler = getDefaultOnFileChooserResultHandler();
  }

  /**
   * Gets the {@link OnDoneHandler} instance.
   */
  @NonNull
  public OnDoneHandler getOnDoneHandler() {
    return onDoneHandler;
  }

  /**
   * Sets custom {@link OnDoneHandler} instance.
   */
  @NonNull
  public DefaultDocumentEditorListener setOnDoneHandler(@NonNull OnDoneHandler onDoneHandler) {
    // Returns this so several handlers can be set in one chained expression.
    this.onDoneHandler = onDoneHandler;
    return this;
  }

  /**
   * Gets the handler that onExportPages forwards to.
   */
  @NonNull
  public OnExportHandler getOnExportHandler() {
    return onExportHandler;
  }

  /**
   * Sets custom {@link OnExportHandler} instance.
   */
  @NonNull
  public DefaultDocumentEditorListener setOnExportHandler(@NonNull OnExportHandler onExportHandler) {
    this.onExportHandler = onExportHandler;
    return this;
  }

  /**
   * Gets the {@link OnFileChooserResultHandler} instance.
   */
  @NonNull
  public OnFileChooserResultHandler getOnFileChooserResultHandler() {
    return onFileChooserResultHandler;
  }

  /**
   * Sets custom {@link OnFileChooserResultHandler} instance.
   */
  @NonNull
  public DefaultDocumentEditorListener setOnFileChooserResultHandler(@NonNull OnFileChooserResultHandler onFileChooserResultHandler) {
    this.onFileChooserResultHandler = onFileChooserResultHandler;
    return this;
  }

  @Override
  public void onDone(@NonNull Context context,
                     @NonNull PdfDocumentEditor documentEditorFragment,
                     @NonNull View anchorView,
                     boolean isVisibleForAccessibility,
                     @NonNull OnFileWriteCompleteListener writeCompleteListener) {

    // Whatever handler is installed at call time receives the call, so a handler set later takes
    // effect for the next done action.
    onDoneHandler.onDone(context, documentEditorFragment, anchorView, isVisibleForAccessibility, writeCompleteListener);
  }

  @Override
  public void onExportPages(@NonNull Context context,
                            @NonNull PdfDocumentEditor documentEditorFragment,
                            @NonNull HashSet<Integer> modifiedPages,
                            @NonNull OnFileWriteCompleteListener writeCompleteListener) {

    // The default export handler does not use writeCompleteListener; completion is reported later,
    // when the chooser result is handled.
    onExportHandler.onExportPages(context, documentEditorFragment, modifiedPages, writeCompleteListener);
  }

  @Override
  public void onFileChooserResult(@NonNull Context context,
                                  @NonNull Uri destinationUri,
                                  int requestCode,
                                  @NonNull OnFileWriteCompleteListener writeCompleteListener) {

    // The default handler can only finish if a temporary file was written earlier by the export or
    // Save As flow.
    onFileChooserResultHandler.onFileChooserResult(context, destinationUri, requestCode, writeCompleteListener);
  }

  /**
   * DEFAULT CALLBACK HANDLERS
   */

  @NonNull
  private OnDoneHandler getDefaultOnDoneHandler() {
    // Default done behaviour: save in place directly, or offer a choice between saving in place
    // and saving a copy.
    return new OnDoneHandler() {
      @Override
      public void onDone(@NonNull final Context context,
                         @NonNull final PdfDocumentEditor documentEditor,
                         @NonNull final View anchorView,
                         boolean isVisibleForAccessibility,
                         @NonNull final OnFileWriteCompleteListener writeCompleteListener) {
        // The Save As choice relies on ACTION_CREATE_DOCUMENT, which exists only from KitKat on.
        // Below KitKat, and whenever isVisibleForAccessibility is false, no menu is shown and only
        // an in-place save is attempted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !isVisibleForAccessibility) {
          // Without a file URI nothing is saved here and writeCompleteListener is not called.
          if (documentEditor.getDocument().getDocumentSource().getFileUri() != null) {
            // The document has a file URI, so the changes can be written over it in place.
            saveDocumentInPlace(context, documentEditor, writeCompleteListener);
          }
        } else {
          showSavePopupMenu(context, documentEditor, anchorView, writeCompleteListener);
        }
      }
    };
  }

  @NonNull
  private OnExportHandler getDefaultOnExportHandler() {
    // Default export: writes only the given pages to a temporary file, then lets the user pick
    // where it goes.
    return new OnExportHandler() {
      @Override
      public void onExportPages(@NonNull final Context context,
                                @NonNull final PdfDocumentEditor documentEditor,
                                @Nullable final HashSet<Integer> modifiedPages,
                                @NonNull final OnFileWriteCompleteListener writeCompleteListener) {
        // Store the given document to a temporary file first and open a file dialog afterwards.
        saveDocumentToDestination(context, documentEditor, modifiedPages);
      }
    };
  }

  @NonNull
  private OnFileChooserResultHandler getDefaultOnFileChooserResultHandler() {
    // Default chooser-result handling, which finishes a Save As or export that began in
    // saveDocumentToDestination.
    return new OnFileChooserResultHandler() {
      @Override
      public void onFileChooserResult(@NonNull final Context context,
                                      @NonNull final Uri destinationUri,
                                      final int requestCode,
                                      @NonNull final OnFileWriteCompleteListener listener) {
        // Validation may wait on a dialog, so everything after it runs inside the callback.
        isSelectedDestinationUriValid(context, destinationUri, new UriValidationListener() {
          @Override
          public void onUriValidated(boolean isValid) {
            // With no prepared temporary file there is nothing to move, so the handler returns
            // without notifying the listener.
            if (temporaryProcessedFilePath == null) {
              Logger2.warning(LOG_TAG, "Temporary processed file path doesn't exist!");
              return;
            }

            // False comes only from the user cancelling the replace dialog, and nothing is
            // written.
            if (!isValid) {
              return;
            }

            final ProgressDialogHelper progressDialog = new ProgressDialogHelper();
            // saveDocumentToDestination uses 999 for export, so the progress label matches the
            // action the user started.
            progressDialog.show(context, requestCode == 999 ? R.string.pspdf__exporting : R.string.pspdf__saving);

            // The move runs on a pool scheduler and its outcome is handled on the main thread. On
            // success the dialog is dismissed and the destination is reported; on failure the same
            // dialog shows an error and the listener is not called.
            moveCachedDocumentToDestination(context, temporaryProcessedFilePath, destinationUri)
                .subscribeOn(BitmapPool.getInstance().getScheduler(5))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                  @Override
                  public void run() throws Exception {
                    progressDialog.dismiss();
                    listener.onFileWriteComplete(destinationUri);
                  }
                }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    progressDialog.showError(context, R.string.pspdf__document_could_not_be_saved);
                  }
                });
          }
        });
      }
    };
  }

  /**
   * Reports false only when the user declines to replace an existing non-empty file; every other
   * path, including failures to create or inspect the file, reports true and leaves errors to the
   * later move step.
   */
  protected void isSelectedDestinationUriValid(@NonNull Context context,
                                               @NonNull Uri destinationUri,
                                               @NonNull final UriValidationListener listener) {

    // Wraps the chooser URI; if it does not resolve to a file, the branch below treats the URI
    // path as a filesystem path.
    DocumentFile destinationFile = DocumentFile.fromSingleUri(context, destinationUri);

    if (!destinationFile.isFile()) {
      // Fall back to a file created directly from the URI path.
      File newFile = new File(destinationUri.getPath());
      try {
        // If creation fails or throws, validation still passes and the move step reports any real
        // error.
        if (!newFile.exists() && !newFile.createNewFile()) {
          listener.onUriValidated(true);
          return;
        }
      } catch (IOException exception) {
        listener.onUriValidated(true);
        return;
      }
      destinationFile = DocumentFile.fromFile(newFile);
    }

    // Only an existing, writable file with content triggers the dialog; a file just created above
    // has length 0 and passes straight through.
    if (destinationFile.isFile() && destinationFile.canWrite()) {
      if (destinationFile.length() > 0) {
        // Ask the user before overwriting a non-empty destination file.
        final String destinationFileName = destinationFile.getName();
        ReplaceFileCallback callback = new ReplaceFileCallback() {
          @Override
          public void onReplaceConfirmed() {
            listener.onUriValidated(true);
          }

          @Override
          public void onReplaceCancelled() {
            listener.onUriValidated(false);
          }
        };

        // The replace message is formatted with the destination's display name.
        String dialogContent = ResourceStringUtils.getString(context, R.string.pspdf__replace_file_message, null, new Object[]{destinationFileName});
        new AlertDialog.Builder(context)
            .setMessage(dialogContent)
            .setNegativeButton(android.R.string.cancel, new ReplaceFileDialog.NegativeButtonListener(callback))
            .setPositiveButton(R.string.pspdf__replace, new ReplaceFileDialog.PositiveButtonListener(callback))
            .setCancelable(true)
            .show();
      } else {
        listener.onUriValidated(true);
      }
    } else {
      // Destinations that are not plain writable files are accepted here; the ContentResolver copy
      // decides whether they can be written.
      listener.onUriValidated(true);
    }
  }

  /**
   * Saving methods.
   */

  protected void showSavePopupMenu(@NonNull final Context context,
                                   @NonNull final PdfDocumentEditor documentEditor,
                                   @NonNull View anchorView,
                                   @NonNull final OnFileWriteCompleteListener writeCompleteListener) {
    // The menu is anchored to the view passed in from the editor's done action.
    PopupMenu popup = new PopupMenu(anchorView.getContext(), anchorView);
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {
        // Save overwrites the current file through the in-place path. Save As passes null pages,
        // so the whole document goes to a temporary file and the chooser opens.
        if (item.getItemId() == R.id.pspdf__menu_document_editor_save) {
          // Overwrite original file.
          saveDocumentInPlace(context, documentEditor, writeCompleteListener);
        } else if (item.getItemId() == R.id.pspdf__menu_document_editor_save_as) {
          // Store document as a new file.
          saveDocumentToDestination(context, documentEditor, null);
        }
        return false;
      }
    });
    popup.inflate(R.menu.pspdf__menu_document_editor_save);
    // A document that is not valid for editing cannot be overwritten, so the in-place Save entry
    // is removed before the menu is shown.
    if (!documentEditor.getDocument().isValidForEditing()) {
      popup.getMenu().removeItem(R.id.pspdf__menu_document_editor_save);
    }
    popup.show();
  }

  protected void openFileChooser(@NonNull Context context, int requestCode) {
    // The context must be an AppCompatActivity or this cast throws. The chosen URI is delivered to
    // that activity's onActivityResult with the given request code.
    AppCompatActivity activity = (AppCompatActivity) context;

    final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    // Restricts the created document to the PDF MIME type.
    intent.setType("application/pdf");
    activity.startActivityForResult(intent, requestCode);


  }

  /**
   * Starts Save As when modifiedPages is null and page export when it is not, ending in the file
   * chooser rather than a direct write.
   */
  protected void saveDocumentToDestination(@NonNull final Context context,
                                           @NonNull final PdfDocumentEditor documentEditor,
                                           @Nullable HashSet<Integer> modifiedPages) {
    final ProgressDialogHelper progressDialog = new ProgressDialogHelper();
    // A non-null set, even an empty one, selects export; this flag picks both the progress label
    // and the request code.
    final boolean exporting = modifiedPages != null;
    progressDialog.show(context, exporting ? R.string.pspdf__exporting : R.string.pspdf__saving);

    // Create temporary file to save the document and save new changes to it.
    saveDocumentToTemporaryFile(context, documentEditor, modifiedPages)
        // Run on the document's background scheduler.
        .subscribeOn(documentEditor.getDocument().getInternal().getScheduler(3))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String>() {
          @Override
          public void accept(String processedFilePath) throws Exception {
            // The path must be stored before the chooser opens, because the chooser-result handler
            // reads it once the user picks a destination.
            temporaryProcessedFilePath = processedFilePath;
            progressDialog.dismiss();
            // 999 marks an export and 998 a save; the chooser-result handler reads this back to
            // pick its progress label.
            openFileChooser(context, exporting ? 999 : 998);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            progressDialog.showError(context, R.string.pspdf__document_could_not_be_saved);
          }
        });
  }

  /**
   * Overwrites the document's own file by writing a temporary copy and then moving it over the
   * file URI, reporting that URI when done.
   */
  protected void saveDocumentInPlace(@NonNull final Context context,
                                     @NonNull final PdfDocumentEditor documentEditor,
                                     @NonNull final OnFileWriteCompleteListener writeCompleteListener) {
    final ProgressDialogHelper progressDialog = new ProgressDialogHelper();
    progressDialog.show(context, R.string.pspdf__saving);

    // Create temporary file to save the document and save new changes to it.
    saveDocumentToTemporaryFile(context, documentEditor, null)
        .map(new Function<String, Uri>() {
          @Override
          public Uri apply(String processedFilePath) throws Exception {
            // Block until the document has been moved to its destination.
            Uri destinationUri = documentEditor.getDocument().getDocumentSource().getFileUri();
            // blockingAwait runs the move on the same background thread inside the chain, so a
            // move failure reaches onError and success is reported only after the file is
            // replaced.
            moveCachedDocumentToDestination(context, processedFilePath, destinationUri).blockingAwait();

            return destinationUri;
          }
        })
        // Run on the document's background scheduler.
        .subscribeOn(documentEditor.getDocument().getInternal().getScheduler(3))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleResultCallback<Uri>() {
          @Override
          public void onSuccess(Uri destinationUri) {
            progressDialog.dismiss();
            writeCompleteListener.onFileWriteComplete(destinationUri);
          }

          @Override
          public void onError(Throwable throwable) {
            progressDialog.showError(context, R.string.pspdf__document_could_not_be_saved);
          }
        });
  }

  /**
   * Handles saving the document to a temporary file on disk. The newly created temporary file path is returned.
   */
  @NonNull
  protected Single<String> saveDocumentToTemporaryFile(@NonNull final Context context,
                                                       @NonNull final PdfDocumentEditor documentEditor,
                                                       @Nullable final HashSet<Integer> selectedPages) {
    // fromCallable defers all work until subscription, so it runs on whichever scheduler the
    // caller subscribes on.
    return Single.fromCallable(new Callable<String>() {
      @Override
      public String call() throws Exception {
        // Any pending changes are saved into the original first, so the exported copy includes
        // them.
        PdfDocument document = documentEditor.getDocument();

        // Store current changes on top of the original document first.
        document.saveIfModified();

        // Obtain a temporary file name and export the document there.
        String temporaryFileName = FileUtils2.createTempFile(context, "pdf");
        // A null temp name becomes an IOException, which reaches the subscriber's error callback.
        if (temporaryFileName == null) {
          throw new IOException("Failed to create temporary file.");
        }

        // Unset incremental saving.
        final DocumentSaveOptions saveOptions = document.getDefaultDocumentSaveOptions();
        // A full rewrite makes the temporary file a complete document instead of an update
        // appended to an existing file.
        saveOptions.setIncremental(false);

        boolean success;
        // Non-null selectedPages writes only those pages; null writes the whole edited document.
        if (selectedPages != null) {
          // Export only selected pages.
          success = documentEditor.exportPagesToFilePath(selectedPages, temporaryFileName, document.getInternal().toNativeOptions(saveOptions));
        } else {
          // Export whole document, store changes to the new, selected destination.
          success = documentEditor.writeToFilePath(temporaryFileName, document.getInternal().toNativeOptions(saveOptions));
        }
        // Both writers report failure by returning false, and this turns it into an error for the
        // Single.
        if (!success) {
          // Throw exception on error-saving.
          throw new IOException("Failed to " + (selectedPages != null ? "export" : "save") + " file to new destination.");
        }

        // Release the document from the cache.
        BitmapPool.getDocumentCache().releaseDocument(document).blockingAwait();

        // The path is returned only after the cache release has finished, so an in-place move
        // starts once the document has been released.
        return temporaryFileName;
      }
    });
  }

  /**
   * Moves the temporary file to the destination. It tries a rename first and otherwise copies the
   * bytes through the ContentResolver.
   */
  protected Completable moveCachedDocumentToDestination(@NonNull final Context context,
                                                        @NonNull final String cachedDocumentPath,
                                                        @NonNull final Uri destinationUri) {
    return Completable.fromAction(new Action() {
      @Override
      public void run() throws Exception {
        boolean saved = false;

        if ("file".equalsIgnoreCase(destinationUri.getScheme())) {
          File destinationFile = new File(destinationUri.getPath());
          File cachedFile = new File(cachedDocumentPath);
          saved = cachedFile.renameTo(destinationFile);
        }

        if (!saved) {
          InputStream inputStream = null;
          OutputStream outputStream = null;
          ContentResolver resolver = context.getContentResolver();
          inputStream = new FileInputStream(cachedDocumentPath);
          // Mode "w" opens the destination for writing.
          outputStream = resolver.openOutputStream(destinationUri, "w");

          try {
            // A provider that returns no stream becomes an IOException, so the subscriber sees an
            // error rather than a silent no-op.
            if (outputStream == null) {
              throw new IOException("Couldn't open output stream!");
            } else {
              FileUtils2.copy(inputStream, outputStream);
            }
          } finally {
            // Both streams are closed in finally, so a failed copy does not leave them open.
            if (inputStream != null) {
              inputStream.close();
            }
            if (outputStream != null) {
              outputStream.close();
            }
          }
        }
      }
    });
  }

  /**
   * Replaces the done handling; the default either saves in place or shows the Save / Save As
   * menu.
   */
  public interface OnDoneHandler {
    void onDone(@NonNull Context context,
                @NonNull PdfDocumentEditor documentEditorFragment,
                @NonNull View anchorView,
                boolean isVisibleForAccessibility,
                @NonNull OnFileWriteCompleteListener writeCompleteListener);
  }

  /**
   * Replaces page export; the default ignores writeCompleteListener and reports through the
   * chooser-result flow.
   */
  public interface OnExportHandler {
    void onExportPages(@NonNull Context context,
                       @NonNull PdfDocumentEditor documentEditorFragment,
                       @NonNull HashSet<Integer> modifiedPages,
                       @NonNull OnFileWriteCompleteListener writeCompleteListener);
  }

  /**
   * Receives the chooser's destination; with the default flow requestCode is 999 after an export
   * and 998 after a Save As.
   */
  public interface OnFileChooserResultHandler {
    void onFileChooserResult(@NonNull Context context,
                             @NonNull Uri destinationUri,
                             int requestCode,
                             @NonNull OnFileWriteCompleteListener writeCompleteListener);
  }

  /**
   * True lets the write go ahead; false stops it without writing and without any further callback.
   */
  public interface UriValidationListener {
    void onUriValidated(boolean isValid);
  }
}
