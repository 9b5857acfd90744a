/*
 * Downloads image files for pictures stored in Realm that have a url, then saves each one through
 * FileUtils. Each entry point reads the owner's pictures by uuid, copies them out of Realm and
 * picks the ones to fetch. An RxJava pipeline then fetches each url, pairs the response with its
 * picture and saves the image against a freshly queried managed record. For site pictures, the
 * top-level count and siteCountListener are shared across calls. loadPicturesSites must set them
 * before loadPicturesBase runs, and each saved download or download that throws an exception
 * lowers the reported count by one.
 */
package com.ralmetor.archisnapper5.utils

import android.content.Context
import android.graphics.BitmapFactory
import com.ralmetor.archisnapper5.data.models.BasePictureInterface
import com.ralmetor.archisnapper5.data.models.ChecklistItem
import com.ralmetor.archisnapper5.data.models.ChecklistPicture
import com.ralmetor.archisnapper5.data.models.SitePicture
import com.ralmetor.archisnapper5.data.models.VisitPicture
import com.ralmetor.archisnapper5.data.network.Client
import com.ralmetor.archisnapper5.data.network.KapiHelper
import com.ralmetor.archisnapper5.data.network.KapiHelperImpl
import com.ralmetor.archisnapper5.data.network.ServiceGenerator
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.realm.Realm
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.ResponseBody

/**
 * Remaining site downloads, shared by every load; reset only by loadPicturesSites and rewritten by
 * loadPicturesBase for site pictures.
 */
private var count = 0

/**
 * Set only by loadPicturesSites; when null, site counts are still computed but nobody is told.
 */
private var siteCountListener: SiteCountListener? = null

/**
 * Fetches checklist pictures of the ChecklistItem with this uuid that have a url but no imagePath;
 * the !! throws if no such item exists.
 */
fun loadPictures(uuid: String, context: Context, isDownloading: AtomicBoolean) {

    isDownloading.set(true)

    var newChecklistPictures: ArrayList<ChecklistPicture> = ArrayList()

    // copyFromRealm with depth 1 detaches the pictures so they stay readable after use closes this
    // Realm instance.
    val checklistPictures: MutableList<ChecklistPicture> = Realm.getDefaultInstance().use {
        val ciItem = it.where(ChecklistItem::class.java)
                .equalTo("uuid", uuid)
                .findFirst()
        val cpItems = ciItem!!.checklistPictures
        it.copyFromRealm(cpItems, 1)
    }

    newChecklistPictures =
            checklistPictures.filter { it.imagePath.isNullOrEmpty() && !it.url.isNullOrEmpty() } as ArrayList<ChecklistPicture>

    if (newChecklistPictures.size == 0) {
        return
    }

    // The filter is applied again inside the stream, and each picture is downloaded separately. If
    // loadFileByUrl fails with an Exception, the empty fallback lets zip complete without
    // emitting, so that picture is skipped while the others continue.
    Observable.just(checklistPictures)
            .map { it.filter { it.imagePath.isNullOrEmpty() && !it.url.isNullOrEmpty() } }
            .flatMap { Observable.fromIterable(it) }
            .flatMap { notDownloadedPictures ->
                Observable.zip(Observable.just(notDownloadedPictures),
                        getDataManager().loadFileByUrl(notDownloadedPictures.url)
                                .toObservable()
                                .onExceptionResumeNext(Observable.empty()),
                        BiFunction<ChecklistPicture, ResponseBody, Pair<ChecklistPicture, ResponseBody>> { checklistPicture, response -> Pair(checklistPicture, response) }
                )
            }
            .doOnNext { (checklistPicture, response) ->
                onLoadChecklistPictureSuccess(checklistPicture, response, context)
            }
            .subscribe()
}

/**
 * SITE_PIC resets count and installs the listener; any other type clears the listener so no
 * earlier listener gets updates.
 */
fun loadPicturesSites(uuid: String, context: Context, isDownloading: AtomicBoolean, listener: SiteCountListener, type: PictureType = PictureType.CHECKLIST_PIC) {
    if (type == PictureType.SITE_PIC) {
        count = 0
        siteCountListener = listener
    } else {
        siteCountListener = null
    }
    loadPicturesBase(uuid, context, isDownloading, type)
}

/**
 * type selects the Realm query, the download filter and the save routine; the casts below rely on
 * that match.
 */
fun loadPicturesBase(uuid: String, context: Context, isDownloading: AtomicBoolean, type: PictureType = PictureType.CHECKLIST_PIC) {

    isDownloading.set(true)

    var newChecklistPictures: MutableList<BasePictureInterface> = ArrayList()

    val checklistPictures: MutableList<BasePictureInterface> = Realm.getDefaultInstance().use {

        when (type) {
            PictureType.CHECKLIST_PIC -> {

                val ciItem = it.where(ChecklistItem::class.java)
                        .equalTo("uuid", uuid)
                        .findFirst()
                val cpItems = ciItem!!.checklistPictures
                it.copyFromRealm(cpItems, 1)
            }
            PictureType.SITE_PIC -> {
                val cpItems = it.where(SitePicture::class.java)
                        .equalTo("site.uuid", uuid)
                        .findAll()
                // Holds the total number of site pictures only briefly; it is replaced at the
                // filtering step by the number that have a url.
                count = cpItems.size
                it.copyFromRealm(cpItems, 1)
            }
            else -> {
                val vpItem = it.where(VisitPicture::class.java)
                        .equalTo("visit.uuid", uuid)
                        .findAll()
                it.copyFromRealm(vpItem, 1)
            }
        }
    }

    newChecklistPictures = when (type) {
        PictureType.CHECKLIST_PIC -> checklistPictures.filter { it.imagePath.isNullOrEmpty() && !(it as ChecklistPicture).url.isNullOrEmpty()  } as ArrayList<BasePictureInterface>
        PictureType.SITE_PIC -> {
            // site pictures are all passed on; the listener gets the number that have a url
            val newChecklistPictureList = checklistPictures.filter { !(it as SitePicture).url.isNullOrEmpty()  } as ArrayList<BasePictureInterface>
            count = newChecklistPictureList.size
            siteCountListener?.updateCount(count)
            // The whole site list is returned, so the early return fires only when the site has no
            // pictures at all. Example: 5 site pictures, 2 with a url: listener gets 2, pipeline
            // fetches 2.
            checklistPictures
        }
        else -> {
            checklistPictures.filter { it.imagePath.isNullOrEmpty() && !(it as VisitPicture).url.isNullOrEmpty() } as ArrayList<BasePictureInterface>
        }
    }

    if (newChecklistPictures.size == 0) {
        return
    }

    Observable.just(checklistPictures)
            .map {
                when (type) {
                    PictureType.CHECKLIST_PIC -> it.filter { it.imagePath.isNullOrEmpty() && !(it as ChecklistPicture).url.isNullOrEmpty() }
                    // Site pictures are fetched whenever they have a url, even if imagePath is
                    // already set, unlike the other two types.
                    PictureType.SITE_PIC -> it.filter { !(it as SitePicture).url.isNullOrEmpty() }
                    else -> it.filter { it.imagePath.isNullOrEmpty() && !(it as VisitPicture).url.isNullOrEmpty() }
                }
            }
            .flatMap { Observable.fromIterable(it) }
            .flatMap { notDownloadedPictures ->
                Observable.zip(Observable.just(notDownloadedPictures),
                        getDataManager().loadFileByUrl(notDownloadedPictures.url)
                                .toObservable()
                                .onExceptionResumeNext(Observable.empty<ResponseBody>().doOnComplete {
                                    // A failed download never reaches the success handler, so the
                                    // count is lowered here when the empty fallback completes.
                                    if (type == PictureType.SITE_PIC) {
                                        --count
                                        siteCountListener?.updateCount(count)
                                    }
                                }),
                        BiFunction<BasePictureInterface, ResponseBody, Pair<BasePictureInterface, ResponseBody>> { checklistPicture, response -> Pair(checklistPicture, response) }
                )
            }
            .doOnNext { (checklistPicture, response) ->
                onLoadChecklistPictureSuccess(checklistPicture, response,type)
            }
            .subscribe()
}

/**
 * Provides the API end points
 *
 * @return the [KapiHelper] interface
 */
fun getDataManager(): KapiHelper {
    // Builds a new service and helper on every call, which happens once per picture inside the
    // pipeline.
    val restService = ServiceGenerator().createService(Client::class.java)
    return KapiHelperImpl(restService)
}

fun onLoadChecklistPictureSuccess(checklistPicture: ChecklistPicture, response: ResponseBody, context: Context) {
    // use closes the response body after decoding; BitmapFactory.decodeStream returns null when
    // the bytes are not a decodable image.
    val bitmap = response.use { BitmapFactory.decodeStream(it.byteStream()) }
    Realm.getDefaultInstance().use {
        // The pipeline item is an unmanaged copy, so the managed record is looked up again by uuid
        // in a Realm instance opened on the thread delivering the response.
        val fullChecklistPicture = it.where(ChecklistPicture::class.java)
                .equalTo("uuid", checklistPicture.uuid)
                .findFirst()
        FileUtils.saveChecklistPicture(bitmap, fullChecklistPicture)
    }
}

fun onLoadChecklistPictureSuccess(checklistPicture: BasePictureInterface, response: ResponseBody, type: PictureType) {
    // Same decode step as the checklist-only overload; the branch below picks the model class and
    // FileUtils routine.
    val bitmap = response.use { BitmapFactory.decodeStream(it.byteStream()) }
    Realm.getDefaultInstance().use {
        when (type) {
            PictureType.CHECKLIST_PIC -> {
                val fullChecklistPicture = it.where(ChecklistPicture::class.java)
                        .equalTo("uuid", checklistPicture.uuid)
                        .findFirst()
                FileUtils.saveChecklistPicture(bitmap, fullChecklistPicture)
            }
            PictureType.SITE_PIC -> {
                // count is shared across calls. A download that fails lowers count where it is
                // caught instead of here. Example: 3 site pictures with a url report 3 up front,
                // then 2, 1 and 0 here.
                --count
                // Keeps the listener from receiving negative values, although count itself keeps
                // falling below zero.
                if(count >= 0){
                    siteCountListener?.updateCount(count)
                }
                val fullVisitPicture = it.where(SitePicture::class.java)
                        .equalTo("uuid", checklistPicture.uuid)
                        .findFirst()
                FileUtils.saveSitePicture(bitmap, fullVisitPicture)

            }
            else -> {
                // Covers visit pictures and any other PictureType value, matching the VisitPicture
                // query used when loading.
                val fullVisitPicture = it.where(VisitPicture::class.java)
                        .equalTo("uuid", checklistPicture.uuid)
                        .findFirst()
                FileUtils.saveVisitPicture(bitmap, fullVisitPicture)
            }
        }

    }
}
