/*
 * Keeps one shared manager that sends browse, search, user-info, import, logout and download
 * requests to one of four file providers, chosen by CloudType ordinal, and relays every provider
 * callback to one registered CloudFileProviderListener. Downloads go through a queue vector and a
 * fixed pool of worker threads, while a synchronized list of cancelled ids holds back started,
 * progress and finished notices for files the user has cancelled. For sources other than the
 * Storage Access Framework, a finished download is written to the database as an entity, model,
 * statistics row, user link and resource. Most callbacks are posted to the Handler made at
 * construction, so they reach the listener on the looper of the thread that first called
 * getInstance. Callbacks use the listener without a null check, so registerListener must be called
 * before any request is made.
 */
package com.welvavex.buildings.sketchup.cloudimporter;

import android.os.Handler;
import android.util.Log;

import com.welvavex.buildings.sketchup.cloudimporter.CloudConstants.FileType;
import com.welvavex.buildings.sketchup.cloudimporter.TConnect.TConnectFileProvider;
import com.welvavex.buildings.sketchup.common.AppEnums.CloudType;
import com.welvavex.buildings.sketchup.common.AppEnums.ModelStatus;
import com.welvavex.buildings.sketchup.common.AppEnums.ResourceType;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.MMVAnalytics.GAEventAction;
import com.welvavex.buildings.sketchup.common.MMVAnalytics.GAEventCategory;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Resource;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImportManager implements FileProviderListener {

	/**
	 * At most three DownloadTasks run at once; any further tasks wait in the executor's own queue.
	 */
	private static final int MAX_DOWNLOAD_WORKER_THREADS = 3;

	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls build only one
	 * manager.
	 */
	private static ImportManager importManager = null;

	private DropboxFileProvider dboxProvider;
	private TConnectFileProvider connectFileProvider;
	private FileProvider ftaFileProvider;
	private SAFFileProvider safFileProvider;

	private CloudFileProviderListener listener;
	/**
	 * Files accepted for download that have not yet finished, failed or been cancelled; the
	 * duplicate check in downloadFromCloud relies on Vector.contains, which uses CloudFile.equals.
	 */
	private Vector<CloudFile> filesinDownloadQueue;

	private Handler uiHandler;
	private ExecutorService mJobExecutorService;
	/**
	 * Ids of files the user asked to cancel; it is read and changed from the caller's thread, the
	 * handler thread and the pool threads, hence the synchronized wrapper.
	 */
	private List<String> cancelDownloadList;
	private final String LOG_TAG = "MMV_ImportManager";

	private ImportManager() {
		MMVApplication application = MMVApplication.getInstance();
		dboxProvider = new DropboxFileProvider(application);
		connectFileProvider = new TConnectFileProvider();
		ftaFileProvider = new FTAFileProvider(application);
		safFileProvider = new SAFFileProvider(application);
		// A no-argument Handler binds to the looper of the current thread, which is the thread
		// that first called getInstance.
		uiHandler = new Handler();
		filesinDownloadQueue = new Vector<CloudFile>();
		cancelDownloadList = Collections.synchronizedList(new ArrayList<String>());
		mJobExecutorService = Executors.newFixedThreadPool(MAX_DOWNLOAD_WORKER_THREADS);
	}

	public void registerListener(CloudFileProviderListener listener) {
		this.listener = listener;
	}

	public synchronized static ImportManager getInstance() {
		if (importManager == null) {
			importManager = new ImportManager();
		}
		return importManager;
	}

	/**
	 * serverTag is a CloudType ordinal; an unknown tag matches no provider and the call is
	 * silently ignored.
	 */
	public void getFilesfromSource(int serverTag, CloudFile root, FileType ft) {
		FileProvider provider = assignServer(serverTag);
		if (provider != null) {
			provider.getFilesFromSource(root, ft);
		}
	}

	public void getUserInfo(CloudType type) {
		FileProvider provider = assignServer(type.ordinal());
		if(provider != null) {
			provider.getUserInfo(type);
		}
		
	}

	/**
	 * Each lookup registers this manager as the provider's listener again, so provider callbacks
	 * always come back here whichever request reached the provider first.
	 */
	private FileProvider assignServer(int typetag) {
		FileProvider provider = null;
		if (typetag == CloudType.kDropbox.ordinal()) {
			provider = dboxProvider;

		} else if (typetag == CloudType.kTConnect.ordinal()) {
			provider = connectFileProvider;
		} else if (typetag == CloudType.kSDCard.ordinal()) {
			provider = ftaFileProvider;
		} else if (typetag == CloudType.kStorageAccessFramework.ordinal()) {
			provider = safFileProvider;
		}
		if (provider != null) {
			provider.registerListener(this);
		}
		return provider;
	}

	/**
	 * Clears any old cancel mark, so an earlier cancel does not hide the new download's callbacks.
	 * A model already stored as FullyDownloaded is reported straight away, and no analytics event
	 * is sent. Otherwise the file is queued at most once, and the event is sent even if it was
	 * already queued.
	 */
	public void downloadFromCloud(CloudFile cfile) {
		if(cfile != null) {
			cancelDownloadList.remove(cfile.id);
			Model model = DaoWrapper.getInstance().getModel(cfile.id);
			if (model != null && model.getStatus() == ModelStatus.FullyDownloaded.ordinal()) {
				cfile.status = ModelStatus.FullyDownloaded;
				// Called directly on the caller's thread rather than posted through uiHandler.
				listener.fileDownloadFinished(cfile.id, cfile.serverType, cfile.status);
				return;
			} else if (!filesinDownloadQueue.contains(cfile)) {
				// The file is queued before the provider lookup, so it stays in the queue even if
				// no provider matches its server type.
				filesinDownloadQueue.add(cfile);
				FileProvider provider = assignServer(cfile.serverType.ordinal());
				if (provider != null) {
					mJobExecutorService.execute(new DownloadTask(provider,cfile));
				}
			}
			MMVAnalytics.sendGAEvent(GAEventCategory.kModelOperations,
					GAEventAction.kModelDownload,
					cfile.serverType.toString());
			
		}
	}

	public void searchCloud(String keyword, CloudType cloudType) {
		FileProvider provider = assignServer(cloudType.ordinal());
		if (provider != null) {
			provider.searchCloud(keyword, cloudType);
		}
	}

	/**
	 * The id is marked before the provider is told, so callbacks already posted or still to come
	 * are filtered out. The mark is cleared by fileDownloadCancelled, by a DownloadTask that has
	 * not started, or by the next downloadFromCloud for the same file.
	 */
	public void cancelDownload(CloudFile cfile) {
		if(cfile != null) {
			Log.d(LOG_TAG, "cancelDownload called "+cfile);
			cancelDownloadList.add(cfile.id);
			FileProvider provider = assignServer(cfile.serverType.ordinal());
			if(provider != null) {
				provider.cancelDownload(cfile);
			}
		}
	}

	@Override
	public void fileListingStarted(final CloudType cloudType) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.fileListingStarted(cloudType);
			}
		});
	}

	@Override
	public void fileListingFinished(final List<CloudFile> files,
			final com.welvavex.buildings.sketchup.common.AppEnums.CloudType cloudType) {
		
		// Only cloud listings are matched against stored models; SD card entries are passed
		// through unchanged.
		if(cloudType != CloudType.kSDCard) {
			setDownloadStatusForDownloadedModels(files,cloudType);
		}
		
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.fileListingFinished(files, cloudType);
			}
		});
	}

	@Override
	public void fileDownloadStarted(final CloudFile file, final CloudType cloudType) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// The cancel check runs when the Runnable runs, not when it is posted, so a cancel
				// issued in between still hides the notice.
				if(!cancelDownloadList.contains(file.id)) {
					listener.fileDownloadStarted(file, cloudType);
				}
			}
		});
	}

	@Override
	public void fileDownloadProgress(final CloudFile file, final CloudType cloudType) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(!cancelDownloadList.contains(file.id)) {
					listener.fileDownloadProgress(file, cloudType);
				}
			}
		});
	}

	/**
	 * Runs on the provider's thread. For SAF files the provider has already imported the model, so
	 * only the status is forwarded. For other clouds the file is recorded only if no model with
	 * its id exists yet; if one exists, no finished notice is sent.
	 */
	@Override
	public void fileDownloadFinished(final CloudFile file, final CloudType cloudType) {
		filesinDownloadQueue.remove(file);
		if(!cancelDownloadList.contains(file.id)) {
			if(cloudType == CloudType.kStorageAccessFramework) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.fileDownloadFinished(file.id, cloudType, file.status);
					}
				});
			}
			else if (DaoWrapper.getInstance().getModel(file.id) == null){
				// addModelToDb builds the model with FullyDownloaded status, which is what the
				// check below expects.
				BaseEntity base = addModelToDb(file);
				file.isSkp = true;
				final Model model = base.getModel();
				if(model.getStatus() == ModelStatus.FullyDownloaded.ordinal()) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.fileDownloadFinished(file.id, cloudType, ModelStatus.values()[model.getStatus()]);
						}
					});
				}
			}
		}

	}

	/**
	 * Stores the downloaded file as one SKP resource. For example, id "abc" gives the file path
	 * "abc.skp" and the res_id "abc".
	 */
	private void addResourceToDB(Model model, CloudFile file) {
		Resource res = new Resource();
		res.setId(null);
		res.setRes_filepath(file.id+".skp");
		res.setRes_filesize(file.size);
		res.setRes_id(file.id+"");
		res.setRes_name(file.name);
		res.setRes_type(ResourceType.kSkp.ordinal());
		res.setRes_update_date(Utils.getTodaysDate());
		res.setRes_status((short) ModelStatus.FullyDownloaded.ordinal());
		DaoWrapper.getInstance().addResourceToDB(res, model);
	}

	@Override
	public void fileDownloadFailed(final CloudFile file) {
		filesinDownloadQueue.remove(file);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.fileDownloadFailed(file);
			}
		});

	}

	/**
	 * Clears both the queue entry and the cancel mark, so a later download of the same id is
	 * neither treated as a duplicate nor hidden.
	 */
	@Override
	public void fileDownloadCancelled(final CloudFile cloudFile, final CloudType cloudType) {
			Log.d(LOG_TAG, "fileDownloadCancelled callback "+cloudFile);
			this.filesinDownloadQueue.remove(cloudFile);
			this.cancelDownloadList.remove(cloudFile.id);
			Log.d(LOG_TAG, "filesinDownloadQueue after remove "+filesinDownloadQueue.size());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.fileDownloadCancelled(cloudFile, cloudType);
				}
			});
	}

	@Override
	public void loggedOut(final CloudType cloudType) {
		
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.loggedOut(cloudType);
			}
		});
		// The analytics event is sent on the calling thread, while the listener is notified later
		// on the handler thread.
		MMVAnalytics.sendGAEvent(GAEventCategory.kUserAuthorization,
				GAEventAction.kUserSignOutCloud, cloudType.toString());
	}

	@Override
	public void searchFinished(final List<CloudFile> files, final CloudType cloudType) {
		
		if(cloudType != CloudType.kSDCard) {
			setDownloadStatusForDownloadedModels(files,cloudType);
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.cloudSearchFinished(files, cloudType);
			}
		});

	}
	
	/**
	 * Runs on a pool thread. It checks the cancel list again, because a cancel can arrive between
	 * queueing and the start of the task. It skips the provider call when a model with that id is
	 * already stored.
	 */
	class DownloadTask implements Runnable {
		private FileProvider fp;
		private CloudFile file;
		
		DownloadTask(FileProvider fp, CloudFile cfile) {
			this.fp = fp;
			this.file = cfile;
		}

		@Override
		public void run() {
			Log.d(LOG_TAG, "DWNLOADTASK RUN CALLED");
			// If the file was cancelled before the task started, the task drops the queue entry
			// and the mark itself, so the same id can be requested again.
			if(!cancelDownloadList.contains(file.id)) {
				if(DaoWrapper.getInstance().getModel(file.id) == null) {
					fp.downloadfile(file);
				}
			}
			else {
				filesinDownloadQueue.remove(file);
				cancelDownloadList.remove(file.id);
				Log.d(LOG_TAG, "DOWNLOAD CANCELLED"+ file.name);
			}
		}
		
	}

	@Override
	public void onUserInfoFetched(final CloudUserInfo userInfo) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCloudUserInfoFetched(userInfo);
			}
		});
	}

	@Override
	public void onConnectionError(final CloudType cloudType) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConnectionError(cloudType);
			}
		});
	}

	@Override
	public void onCloudInvalidSession(final CloudType cloudType) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCloudAccessError(cloudType);
			}
		});

	}

	public void importSkpFile(CloudType type, String path) {
		FileProvider provider = assignServer(type.ordinal());
		if (provider != null) {
			provider.importSkpFile(path);
		}
	}

	@Override
	public void onModelImported(BaseEntity entity) {
		// Unlike the other callbacks, this one is forwarded on the caller's thread without going
		// through uiHandler.
		listener.onModelImported(entity);
	}

	/**
	 * Synchronized so that finish callbacks from several pool threads do not interleave their
	 * inserts. The order matters: the statistics row reads the entity id from the model after
	 * addModelToDB has stored it. The model path is "/SketchUp_Viewer/models/" plus the file id.
	 */
	private synchronized BaseEntity addModelToDb(final CloudFile file) {
		BaseEntity bentity;
		bentity = new BaseEntity(null, null, null, "", null, null, null, null,
				file.name, file.id, false, false,
				Utils.getTodaysDate(), null, file.serverType.ordinal(), 0, 0,
				(long) 0, (long) 0);
		Model model = new Model(null, null, file.size, null, null,
				ModelStatus.FullyDownloaded.ordinal(),
				"/SketchUp_Viewer/models/" + file.id, 0, 0, null);
		DaoWrapper.getInstance().addModelToDB(bentity, model);
		Date date = Utils.getTodaysDate();
		Statistics stats = new Statistics(null, date, null, 0, date, null,
				model.getBaseEntity().getId());
		DaoWrapper.getInstance().addStatsToDB(stats);
		DaoWrapper.getInstance().addUserBaseToDB(bentity, UserInfoManager.getInstance().getDefaultUser(), false);
		addResourceToDB(model, file);
		return bentity;
	}

	/**
	 * Logs out of the given cloud and drops its queued downloads.
	 */
	public void logOut(CloudType cloudType) {
		FileProvider provider = assignServer(cloudType.ordinal());
		if (provider != null) {
			provider.logout(cloudType);
		}
		
		// Vector's iterator is not protected by its per-call locking, so the queue's own monitor
		// is held while entries are removed. Tasks already given to the executor are not stopped
		// here, because DownloadTask checks only cancelDownloadList.
		synchronized (filesinDownloadQueue) {
		for (Iterator<CloudFile> iterator = filesinDownloadQueue.iterator(); iterator.hasNext();) {
		    CloudFile cfile = iterator.next();
		    if(cfile.serverType == cloudType)
		    {
		    	iterator.remove();
		    }
		}
		}

	}
	
	/**
	 * Returns true as soon as any queued file belongs to the given cloud, and false for an empty
	 * queue.
	 */
	public boolean checkDownloadProgressForCloud(CloudType serverTag) {
		Log.d(LOG_TAG,"Files in dw queue in logout check"+filesinDownloadQueue.size());
		synchronized (filesinDownloadQueue) {
		for(CloudFile cfile : filesinDownloadQueue) {
			if(cfile.serverType == serverTag) {
				Log.d(LOG_TAG, "Model present with this server tag");
				return true;
			}
		}
		}
		return false;
	}

	/**
	 * Runs on the provider's thread before the listing is posted. For each file entry whose id
	 * matches a stored model from the same cloud, it copies the stored status and clears isSkp
	 * when the model has an empty resource list. Folders are skipped.
	 */
	private void setDownloadStatusForDownloadedModels(List<CloudFile> files,
            CloudType serverTag) {
		/**
		 * To Set Download status in the file list.
		 */
		if (files != null) {
		for (CloudFile file : files) {
			if (file.isFile) {
				Model model = DaoWrapper.getInstance().getModel(file.id);
				if (model != null && model.getBaseEntity().getServertype() == serverTag.ordinal() ) {
					file.status = ModelStatus.values()[model.getStatus()];
					if(model.getResources() != null && model.getResources().size() == 0) {
						Log.d(LOG_TAG, "File isskp set to false");
						file.isSkp = false;
					}
				}
			}
		}}

	}

	/**
	 * Forgets all queued files and cancel marks without notifying the listener or stopping running
	 * tasks.
	 */
	public void handleNetworkFailure() {
		filesinDownloadQueue.clear();
		cancelDownloadList.clear();
	}
	
	public void stopAllDownloads() {
		Log.d(LOG_TAG, "stopAllDownloads called");
		
		// Walks the queue backwards by index, so entries removed during the loop, for example by a
		// cancel callback fired synchronously, do not shift the entries still to be visited.
		for (int i = filesinDownloadQueue.size() - 1; i >= 0; i--) {
			cancelDownload(filesinDownloadQueue.get(i));
		}
		
	}
	
}
