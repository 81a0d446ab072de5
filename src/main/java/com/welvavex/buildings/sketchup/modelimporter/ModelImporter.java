/*
 * Copies the model files bundled under the app's media/models assets into a SketchUp_Viewer/models
 * folder on external storage, and records each copied .skp model in the database. The constructor
 * builds the target path and creates the folder. checkandCopyUniqueFiles lists the assets and runs
 * the copy on an AsyncTask. It groups files that share a stripped name under one random warehouse
 * id and reports progress through the registered ModelImporterListener. copyFile does the byte
 * copy, and checkforDuplicates decides which asset names are skipped.
 */
package com.welvavex.buildings.sketchup.modelimporter;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.entity.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ModelImporter {

	/**
	 * Receives the progress callbacks. checkandCopyUniqueFiles and its task call it without a null
	 * check, so a listener must be registered before that call and stay registered until
	 * endProgress.
	 */
	private ModelImporterListener modelImporterListener;
	private final String LOG_TAG = "MMV_ModelImporter";
	private Context context;
	private String localStoragePath;
	private static final String BUNDLED_MODELS_PATH = "media/models";
	private static final int BYTES_LENGTH = 1024;

	public ModelImporter(Context ctx) {
		this.context = ctx;
		// This folder holds one subfolder per warehouse id, below the external files directory.
		localStoragePath = FileUtils.getExternalFileDirectory()
				+ "/SketchUp_Viewer/models";
		// Runs in the constructor so the models folder exists when checkandCopyUniqueFiles tests
		// it; that method does nothing if the folder is missing.
		checkforDirectoryExistence();
	}

	public void registerModelImporterListener(
			ModelImporterListener modelImporterListener) {
		this.modelImporterListener = modelImporterListener;
	}

	/**
	 * Call this method to unregister reference to ModelImporterListener
	 */
	public void unRegisterModelImporterListener() {
		this.modelImporterListener = null;
	}

	/**
	 * Check if directory exists under SDCARD location
	 */
	private void checkforDirectoryExistence() {

		File dir = new File(localStoragePath);
		if (!(dir.exists())) {
			dir.mkdirs();
		}
		try {
			// The empty .nomedia file goes in the SketchUp_Viewer folder, one level above models,
			// so the Android media scanner does not index it. createNewFile leaves an existing
			// file untouched.
			new File(dir.getParent() + File.separator + ".nomedia")
					.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Check if models present in resources is also present in Sd-card
	 * 
	 * @param fileName
	 * @param sdCardFiles
	 * @return true if a file with the same name is present in Sd-card
	 */
	private boolean checkforDuplicates(String fileName, File[] sdCardFiles) {
		if (sdCardFiles != null) {
			for (int i = 0; i < sdCardFiles.length; i++) {
				// The match is exact and case-sensitive. A null array, which listFiles returns
				// when the folder cannot be read, means no name is treated as present.
				if (fileName.compareTo(sdCardFiles[i].getName()) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Extracting bundled models from resources onto sdcard in background thread
	 */
	public void checkandCopyUniqueFiles() {
		final AssetManager am = this.context.getAssets();
		final Map<String, String> modelTime = new HashMap<String, String>();
		try {

			// Lists only the top level of media/models. Entries may be .skp files, .png
			// thumbnails, or folders whose names contain _assets__.
			final String[] assestModels = am.list(BUNDLED_MODELS_PATH);

			if (assestModels != null) {
				// The maximum is the full asset count, but progress below grows only for entries
				// that are not skipped. When some entries are skipped, the bar stops short of the
				// maximum.
				modelImporterListener.setMaximumValue(assestModels.length);
				int assetslength = am.list(BUNDLED_MODELS_PATH).length;
				final int addProgress = assestModels.length / assetslength;

				// check if models directory exists
				File sdCardModels = new File(localStoragePath);

				if (sdCardModels.exists()) {

					// Listed once before the task starts, so files copied during the run are not
					// seen by the duplicate check.
					final File[] sdCardFiles = sdCardModels.listFiles();

					AsyncTask<Void, Void, Void> extractModels = new AsyncTask<Void, Void, Void>() {
						private int progressTime = 0;

						@Override
						protected Void doInBackground(Void... params) {
							Log.d(LOG_TAG, "Copying bundled models");
							// Runs off the UI thread, so updateProgressBar is called from this
							// background thread, while endProgress arrives through onPostExecute
							// on the UI thread.
							for (int i = 0; i < assestModels.length; i++) {

								// skip those models which are already there in
								// sdcard
								if (!checkforDuplicates(assestModels[i],
										sdCardFiles)) {
									boolean directory = false;
									String modelName = "";

									// check if child of parent is a folder or
									// file
									if (assestModels[i].contains("_assets__")) {
										directory = true;
										modelName = assestModels[i].replace(
												"_assets__", "");

									} else if (assestModels[i].contains(".skp")) {
										modelName = assestModels[i].replace(
												".skp", "");
									} else if (assestModels[i].contains(".png")) {
										modelName = assestModels[i].replace(
												".png", "");
									}

									// generate warehouse id for model and
									// corresponding texture files
									String warehouseId = "";

									// modelTime gives every asset with the same stripped name one
									// shared id. For example, if 'Dance Center.skp' draws 12345,
									// its .png and its _assets__ folder also land under
									// models/12345. The map lives only for this call, so each run
									// draws fresh ids.
									if (modelTime.containsKey(modelName)) {
										warehouseId = modelTime.get(modelName);
									} else {
										warehouseId = Integer.toString(Math
												.abs(new Random().nextInt()));
										modelTime.put(modelName, warehouseId);
									}

									try {
										if (directory) {
											// Handle children of parent folder
											// at one level 
											String[] children = am.list(//
													BUNDLED_MODELS_PATH + "/" //
															+ assestModels[i]);

											// Creation of folder for any model
											File modelDir = new File(
													localStoragePath + "/" //
															+ warehouseId);
											if (!modelDir.exists()) {
												modelDir.mkdir();
											}

											// Children are copied one level deep into
											// models/<id>/<original folder name>, for example
											// models/12345/Dance Center_assets__/<child>.
											File modelSubDir = new File(
													localStoragePath + "/" //
															+ warehouseId,
													assestModels[i]);
											modelSubDir.mkdir();

											for (int j = 0; j < children.length; j++) {
												InputStream is = ModelImporter.this.context
														.getAssets().open(//
																BUNDLED_MODELS_PATH //
																		+ "/"
																		+ assestModels[i]
																		+ "/"
																		+ children[j]);
												File fArr = new File(
														modelSubDir,
														children[j]);
												copyFile(is, fArr);

											}
										} else {

											// Creation of folder for any model
											File modelDir = new File(
													localStoragePath + "/" //
															+ warehouseId);

											if (!modelDir.exists()) {
												modelDir.mkdir();
											}

											InputStream is = ModelImporter.this.context
													.getAssets().open(//
															BUNDLED_MODELS_PATH //
																	+ "/"
																	+ assestModels[i]);
											// name the file after the warehouse id,
											// keeping its extension

											String fileName = warehouseId
													+ assestModels[i]
															.subSequence(
																	assestModels[i]
																			.indexOf("."),
																	assestModels[i]
																			.length());

											// The copy is named after the id plus everything from
											// the first dot of the asset name. 'Dance Center.skp'
											// with id 12345 becomes 12345.skp, and 'a.b.png' would
											// become 12345.b.png. This naming is why the thumbnail
											// path below can be built as <id>/<id>.png.
											File fArr = new File(modelDir,
													fileName);
											copyFile(is, fArr);

											// Only .skp files get a database entry; the matching
											// .png and folder are just copied. The lookup matches
											// on the stripped name and the copied byte size.
											if (assestModels[i]
													.endsWith(".skp")) {
												// Retrieving corresponding
												// Model entity
												Model existingModel = DaoWrapper
														.getInstance(
																ModelImporter.this.context)
														.getModel(modelName,
																(int) fArr.length());
												// The path is relative to the external files
												// directory, in the same form as the resource folder
												// path stored on the Model.
												String custompngFileName = "/SketchUp_Viewer/models/"
														+ warehouseId
														+ "/" //
														+ warehouseId
														+ ".png";
												// A model found with the same name and copied size
												// is reused, and only its folder, warehouse id and
												// thumbnail path are moved to the new copy. Its old
												// folder is deleted.
												if (existingModel == null) {
													String modelDesc = "";

													// Only these three bundled names get a description
													// string; any other model keeps an empty
													// description.
													if (modelName
															.equals("Dance Center")) {
														modelDesc = ModelImporter.this.context
																.getResources()
																.getString(
																		R.string.Dance_Center_Description);

													} else if (modelName
															.equals("University Island")) {
														modelDesc = ModelImporter.this.context
																.getResources()
																.getString(
																		R.string.University_Island_Description);

													} else if (modelName
															.equals("SketchUp Logo")) {
														modelDesc = ModelImporter.this.context
																.getResources()
																.getString(
																		R.string.SketchUpLogo_Model_Description);

													}

													Date importTime = new Date();
													Date modelUpdateTime = Utils
															.getTodaysDate();

													// The userwhid "0" is the same key used below to
													// fetch the User this entity is linked to.
													BaseEntity newModBase = new BaseEntity(
															null, //
															null,
															"0", // userwhid
															"Sketchup",
															null,
															null,
															modelDesc, // model desc
															custompngFileName, // thumbnail path
															modelName, // modelname
															warehouseId, // warehouseid
															false,
															false,
															importTime,
															modelUpdateTime,
															0, 0, 0, 0l, 0l);

													// The size is the copied file's length cast to int,
													// which is the value getModel compares against on a
													// later run.
													Model model = new Model(
															null, //
															0,
															(int) fArr.length(),
															0,
															0,
															AppEnums.ModelStatus.BundledModel
																	.ordinal(),
															// resource folder path
															"/SketchUp_Viewer/models/"
																	+ warehouseId,
															0,
															0,
															null
													);

													// Add this import to models
													// table
													DaoWrapper
															.getInstance(ModelImporter.this.context)
															.addModelToDB(
																	newModBase,
																	model);

													// The base entity id is read after addModelToDB, so
													// this step must stay after the insert.
													Statistics stats = new Statistics(
															null,
															Utils.getTodaysDate(),
															null,
															0,
															null,
															null,
															model.getBaseEntity()
																	.getId());

													// Add this import to stats
													// table
													DaoWrapper
															.getInstance(ModelImporter.this.context)
															.addStatsToDB(
																	stats);

													User user = DaoWrapper
															.getInstance(
																	ModelImporter.this.context)
															.getUserFromWarehouseId(
																	"0");

													DaoWrapper
															.getInstance(
																	ModelImporter.this.context)
															.addUserBaseToDB(
																	newModBase,
																	user,
																	false);

												} else {
													/* Existing model and update it again */
													FileUtils.deleteDirectory(localStoragePath + "/"
															+ existingModel.getBaseEntity().getWarehouseid());
													existingModel
															.setResource_folderpath("/SketchUp_Viewer/models/"
																	+ warehouseId);
													DaoWrapper
															.getInstance(
																	ModelImporter.this.context)
															.updateModel(
																	existingModel);

													BaseEntity baseEntity = existingModel
															.getBaseEntity();
													baseEntity
															.setWarehouseid(warehouseId);
													baseEntity
															.setThumbnailpath(custompngFileName);

													DaoWrapper
															.getInstance(
																	ModelImporter.this.context)
															.updateBaseEntity(
																	baseEntity);
												}

											}

										}
									} catch (IOException e) {
										// A failing asset is only logged. Its progress step still
										// counts, and the loop moves on to the next asset.
										e.printStackTrace();
									}

									progressTime += addProgress;
									modelImporterListener
											.updateProgressBar(progressTime);
								}
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							modelImporterListener.endProgress();
						}
					};
					// Starts the copy and returns at once; callers learn that it has finished only
					// through endProgress.
					extractModels.execute();
				}
			}
		} catch (IOException e) {
			// If the assets cannot be listed, the failure is logged and no task starts, so
			// endProgress is never called.
			e.printStackTrace();
		}
	}

	/**
	 * Copy test models found on sdcard into database manually
	 * 
	 * @param sdCardFiles
	 * @param assestModels
	 */
	private void copySdCardTestModelsintoDB(File[] sdCardFiles,
			String[] assestModels) {

		// Only .skp entries whose full names match no asset name go on to the database lookup,
		// with the extension stripped first.
		if (sdCardFiles != null && assestModels != null) {
			for (int j = 0; j < sdCardFiles.length; j++) {

				String modelName = sdCardFiles[j].getName();

				if (modelName.contains(".skp")) {
					// Check if it is present in resources
					boolean isSdCardOnlyFile = checkforDuplicateSDCardfile(
							modelName, assestModels);

					if (!isSdCardOnlyFile) {
						modelName = modelName.replace(".skp", "");

						// Check if model is present in db
						Model existingModel = DaoWrapper.getInstance(context)
								.getModel(modelName,
										(int) sdCardFiles[j].length());

						if (existingModel == null) {
							continue;
						}

						String modelDesc = modelName + " is a test model";
						String custompngFileName = modelName + ".png";
						Date importTime = new Date();

						BaseEntity newModBase = new BaseEntity(null, //
								null,
								null, // userwhid
								"SketchUp",
								null,
								null,
								modelDesc, // model desc
								custompngFileName, // thumbnail path
								modelName, // modelname
								null, // warehouseid
								false,
								false,
								importTime,
								null,
								0, 0, 0, 0l, 0l);

						Model model = new Model(null, //
								0,
								(int) sdCardFiles[j].length(),
								0,
								0,
								AppEnums.ModelStatus.BundledModel.ordinal(),
								"",
								0,
								0,
								null
						);

						// Add this import to models table
						DaoWrapper.getInstance(this.context).addModelToDB(
								newModBase, model);

					}
				}
			}

		}
	}

	private boolean checkforDuplicateSDCardfile(String sdCardFileName,
			String[] assetsmodels) {
		if (assetsmodels != null) {
			for (int i = 0; i < assetsmodels.length; i++) {
				// Compares the full file name, extension included, against each asset name.
				if (sdCardFileName.compareTo(assetsmodels[i]) == 0) {
					return true;
				}
			}
		}

		return false;
	}

	private void copyFile(InputStream modelStream, File toFile)
			throws IOException {
		// Copies in 1 KB chunks. Both streams are closed, also when opening the file or a copy
		// fails.
		try (InputStream in = modelStream; OutputStream fosTo = new FileOutputStream(toFile)) {
			byte[] bytesBuf = new byte[BYTES_LENGTH];
			int byte_read = -1;
			while ((byte_read = in.read(bytesBuf)) != -1) {
				fosTo.write(bytesBuf, 0, byte_read);
			}
		}
	}

}
