/*
 * Central data-access layer over a greenDAO session backed by SQLite. It holds base entities, each
 * tied to a model or a collection, plus users, user-to-entity join rows, parent-child links,
 * resources, downloads, locations and statistics. A single instance is built by init, which opens
 * the writable database and caches one DAO per table from one session; every other method works
 * through those DAOs or through raw SQL on the same database. Listing queries select base entity
 * ids in SQL, filtered by entity type through a shared WHERE fragment, then load each id through
 * the base entity DAO. Deletes cascade by hand, removing dependent rows before the rows they point
 * at.
 */
package com.welvavex.buildings.sketchup.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvavex.buildings.sketchup.dao.BaseEntityDao;
import com.welvavex.buildings.sketchup.dao.BaseEntityM2MDao;
import com.welvavex.buildings.sketchup.dao.CollectionDao;
import com.welvavex.buildings.sketchup.dao.DaoMaster;
import com.welvavex.buildings.sketchup.dao.DaoSession;
import com.welvavex.buildings.sketchup.dao.DownloadDao;
import com.welvavex.buildings.sketchup.dao.LocationDao;
import com.welvavex.buildings.sketchup.dao.ModelDao;
import com.welvavex.buildings.sketchup.dao.ResourceDao;
import com.welvavex.buildings.sketchup.dao.StatisticsDao;
import com.welvavex.buildings.sketchup.dao.UserBaseJoinDao;
import com.welvavex.buildings.sketchup.dao.UserDao;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.BaseEntityM2M;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.Download;
import com.welvavex.buildings.sketchup.entity.Location;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Resource;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.entity.User;
import com.welvavex.buildings.sketchup.entity.UserBaseJoin;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class acts as a wrapper for all the db functions providing central access to database
 */
public class DaoWrapper
{

	private static final String LOG_TAG = "MMV_DaoWrapper";
	/**
	 * Shared instance set by init; it stays null until init runs.
	 */
	private static DaoWrapper daoWrapper = null;
	private Context context = null;
	private CustomDevOpenHelper dbHelper = null;
	/**
	 * Same database the session was built on, so raw queries here see the rows the DAOs write.
	 */
	private SQLiteDatabase db = null;
	private DaoSession daoSession = null;
	private BaseEntityDao baseEntityDao = null;
	private ModelDao modelDao = null;
	private UserBaseJoinDao userbaseJoinDao = null;
	private CollectionDao collectionDao = null;
	private LocationDao locationDao = null;
	private StatisticsDao statsDao = null;
	private ResourceDao resourceDao = null;
	private DownloadDao downloadDao = null;
	private UserDao userDao = null;
	private BaseEntityM2MDao baseEntityM2MDao = null;

	/**
	 * Private so that instances come only from init; the database is opened during construction.
	 */
	private DaoWrapper(Context context)
	{
		this.context = context;
		initDB();

	}

	/**
	 * Must be called before any getInstance; each call replaces the shared instance with a new one
	 * that opens the database again.
	 */
	public static void init(Context context)
	{
		daoWrapper = new DaoWrapper(context);
	}

	/**
	 * Returns the instance from the latest init call, or null if init has not run yet.
	 */
	public static DaoWrapper getInstance()
	{
		return daoWrapper;
	}

	public static DaoWrapper getInstance(Context context)
	{

		return daoWrapper;
	}

	/**
	 * The session is created once and every DAO comes from it, so all DAOs share that session's
	 * cached entities. Lazy relations such as getModel or getResources on loaded entities depend
	 * on that session. SQL and value logging of query builders is switched off globally, for every
	 * QueryBuilder in the process.
	 */
	private void initDB()
	{
		dbHelper = new CustomDevOpenHelper(context);
		db = dbHelper.getWritableDatabase();
		daoSession = new DaoMaster(db).newSession();
		baseEntityDao = daoSession.getBaseEntityDao();
		modelDao=daoSession.getModelDao();
		userbaseJoinDao=daoSession.getUserBaseJoinDao();
		collectionDao=daoSession.getCollectionDao();
		locationDao=daoSession.getLocationDao();
		statsDao=daoSession.getStatisticsDao();
		resourceDao=daoSession.getResourceDao();
		downloadDao=daoSession.getDownloadDao();
		userDao=daoSession.getUserDao();
		baseEntityM2MDao=daoSession.getBaseEntityM2MDao();
		QueryBuilder.LOG_SQL = false;
		QueryBuilder.LOG_VALUES = false;
	}

	/**
	 * Closes the helper's database; the session and DAO fields are not cleared, so this instance's
	 * DAOs must not be used again until init builds a new instance.
	 */
	public void closeDB()
	{
		if (dbHelper != null)
			dbHelper.close();
	}
	
	public List<Model> getModelsList()
	{
		return modelDao.queryBuilder().list();
	}

	public Model getModel(long id)
	{

		return modelDao.load(id);
	}
	
	/**
	 * Returns the attached model only when exactly one base entity has this warehouse id; zero or
	 * several matches give null, as does a match with no model. Each list() call runs the query
	 * again.
	 */
	public Model getModel(String warehouseId)
	{
		Model model = null;
		QueryBuilder<BaseEntity> qb = baseEntityDao.queryBuilder();
		qb.where(BaseEntityDao.Properties.Warehouseid.eq(warehouseId));
		if(qb.list().size() == 1)
		{
			model = qb.list().get(0).getModel();
		}
		return model;
	}

	
	/**
	 * greenDAO unique() returns null when nothing matches and throws DaoException when more than
	 * one row matches, unlike getModel(String), which returns null in both cases.
	 */
	public BaseEntity getBaseEntity(String warehouseId){
		return baseEntityDao.queryBuilder().where(BaseEntityDao.Properties.Warehouseid.eq(warehouseId)).unique();
	}
	
	public BaseEntity getBaseEntityById(Long baseId){
		return baseEntityDao.load(baseId);
	}

	/**
	 * Several users may share a warehouse id; only the first row returned is used, and null means
	 * no match.
	 */
	public User getUserFromWarehouseId(String warehouseId)
	{
		QueryBuilder<User> qb = userDao.queryBuilder();
		qb.where(UserDao.Properties.Warehouseuserid.eq(warehouseId));

		if (qb.list().size() > 0)
		{
			Log.d(LOG_TAG, "Size of user list " + qb.list().size());
			return qb.list().get(0);
		}
		return null;

	}

	/**
	 * Order matters: the base entity is inserted first so greenDAO assigns its id before the model
	 * is linked to it. The link from base to model is written by update only after the model
	 * insert has given the model its id. Returns true only if every step finishes; a constraint
	 * failure is logged and yields false, and any row already inserted stays in place.
	 */
	public boolean addModelToDB(BaseEntity basemodel, Model model)
	{
		boolean added = false;
		if (basemodel != null && model != null)
		{
			try
			{
				baseEntityDao.insert(basemodel);
				model.setBaseEntity(basemodel);
				modelDao.insert(model);
				basemodel.setModel(model);
				basemodel.update();
				added = true;
			}
			catch (SQLiteConstraintException e)
			{
				Log.d(LOG_TAG, "Constraint failed");
			}
		}
		return added;
	}

	/**
	 * Same sequence as addModelToDB for a collection, except the collection gets no link back to
	 * the base entity before insert. A DaoException, not a constraint exception, is what turns the
	 * result into false.
	 */
	public boolean addCollectionToDB(BaseEntity basemodel, Collection mCollection){
		boolean added = false;
		if (basemodel != null && mCollection != null)
		{
			try
			{
				baseEntityDao.insert(basemodel);
				collectionDao.insert(mCollection);
				basemodel.setCollection(mCollection);
				basemodel.update();
				added = true;
			}
			catch (DaoException e)
			{
				Log.d(LOG_TAG, "DaoException caught in addCollectionToDB");
			}
		}
		return added;
		
	}
	/**
	 * Runs the query twice, once for the logged count and once for the returned list.
	 */
	public List<BaseEntity> getBaseEntitiesList()
	{
		QueryBuilder<BaseEntity> qb = baseEntityDao.queryBuilder();
		Log.d(LOG_TAG, "Returning all base entities " + qb.list().size());
		return qb.list();
	}

	/**
	 * Adds a join row only when a local user exists for the warehouse user id and has no join row
	 * yet for the entity. Otherwise nothing happens, so an existing row's like flag is not changed
	 * here; updateLikedBaseEntityToUser does that.
	 */
	public void addModelToUserBase(BaseEntity modelObj, String warehouseuserid, boolean isLike){
		User user = getUserFromWarehouseId(warehouseuserid);

		if (user != null && checkUserBaseJoinforDuplicate(modelObj, user) == false)
		{
			Log.d(LOG_TAG, "Added to USERBASE JOIN " + modelObj.getTitle()+"ISprivate"+modelObj.getIsprivate());
			addUserBaseToDB(modelObj, user, isLike);

		}
	}
	public void addUserBaseToDB(BaseEntity baseEntityObj, User mUser, boolean isLike)
	{
		if (baseEntityObj != null && mUser != null)
		{

			// A null key lets greenDAO assign the join row's id on insert; both the user and the
			// entity must already have ids.
			UserBaseJoin userBaseJoinObj = new UserBaseJoin(null, mUser.getId(), baseEntityObj.getId(), isLike);
			userbaseJoinDao.insert(userBaseJoinObj);
		}
	}

	/**
	 * Scans every join row of the entity and reports true if any belongs to the user; the loop
	 * does not stop early.
	 */
	private boolean checkUserBaseJoinforDuplicate(BaseEntity modelObj, User mUser)
	{
		boolean alreadyadded = false;

		QueryBuilder<UserBaseJoin> qb = userbaseJoinDao.queryBuilder();
		qb.where(UserBaseJoinDao.Properties.Baseid.eq(modelObj.getId()));

		if (qb.list().size() > 0)
		{
			Iterator<UserBaseJoin> iter = qb.list().iterator();

			while (iter.hasNext())
			{
				UserBaseJoin compareObj = iter.next();
				if (mUser.getId().equals(compareObj.getUserid()))
					alreadyadded = true;
			}
		}

		return alreadyadded;
	}

	/**
	 * Returns null for a null user, otherwise a list that may be empty. The type fragment ends
	 * with AND, so for kModel the clause reads WHERE B1.COLLECTION_ID = 0 AND B1._id IN (...), and
	 * for kBoth just WHERE B1._id IN (...). Only join rows with IS_LIKED = 1 count. Ids that no
	 * longer load are skipped.
	 */
	public List<BaseEntity> getUserLikedEntities(User user, DBEntityType modelType){
		List<BaseEntity> modelList = null;
		if (user != null)
		{
			Log.d(LOG_TAG, "Fetching user LIKED models for type " + modelType.toString());
			String queryFilter = getEntityTypeFilterQuery(modelType);

			String query = "Select B1._id FROM BASE_ENTITY B1 WHERE " + queryFilter + " B1._id IN (SELECT BASEID FROM USER_BASE_JOIN WHERE USERID =" + user.getId()
					+ " AND IS_LIKED = 1)";

			Cursor cursor = db.rawQuery(query, null);

			try
			{

				Log.d(LOG_TAG, "curson count " + cursor.getCount());

				modelList = new ArrayList<BaseEntity>();

				while (cursor.moveToNext())
				{
					// Loading through the DAO, rather than reading columns from the cursor, yields
					// full session entities with their relations available.
					BaseEntity model = baseEntityDao.load(cursor.getLong(0));
					if (model == null)
						continue;
					modelList.add(model);

				}
			}
			finally
			{
				cursor.close();
			}
		}
		return modelList;
	}
	
	
	/**
	 * Like getUserLikedEntities, but inner-joins STATISTICS, so liked entities without a
	 * statistics row are left out. ORDER BY uses column positions: last launch date first, then
	 * download finished date, download initiated date and update date, each newest first. Later
	 * columns only break ties in earlier ones.
	 */
	public List<BaseEntity> getSortedUserLikedEntities(User user, DBEntityType modelType){
		
		List<BaseEntity> modelList = null;
		if (user != null && user != null)
		{
			Log.d(LOG_TAG, "Fetching usermodels for type " + modelType.toString());
			String queryFilter = getEntityTypeFilterQuery(modelType);

			String query = "Select B1._id,S.LAST_LAUNCH_DATE,S.DOWNLOAD_FINISHED_DATE,S.DOWNLOAD_INITIATED_DATE,B1.UPDATEDATE FROM BASE_ENTITY B1,STATISTICS S WHERE " + queryFilter + " B1._id IN (SELECT BASEID FROM USER_BASE_JOIN WHERE USERID ="
					+ user.getId() + "" +
					" AND IS_LIKED = 1) AND B1._id = S.BASEID ORDER BY 2 DESC,3 DESC,4 DESC ,5 DESC";

			Cursor cursor = db.rawQuery(query, null);

			try
			{

				Log.d(LOG_TAG, "curson count " + cursor.getCount());

				modelList = new ArrayList<BaseEntity>();

				while (cursor.moveToNext())
				{
					BaseEntity model = baseEntityDao.load(cursor.getLong(0));
					if (model == null)
						continue;
					modelList.add(model);

				}
			}
			finally
			{
				cursor.close();
			}
		}
		return modelList;}

	/**
	 * Merges entities joined to the author with entities joined to the authenticated user, liked
	 * or not. UNION drops duplicate rows, so an entity joined to both users comes back once. No
	 * ORDER BY is given, so order is whatever SQLite returns. A null for either user gives null.
	 */
	public List<BaseEntity> getUserBaseEntities(User authenticatedUser, User authorUser, DBEntityType modelType)
	{
		List<BaseEntity> modelList = null;
		if (authenticatedUser != null && authorUser != null)
		{
			Log.d(LOG_TAG, "Fetching usermodels for type " + modelType.toString());
			String queryFilter = getEntityTypeFilterQuery(modelType);
			String query = "Select B1._id FROM BASE_ENTITY B1 WHERE " + queryFilter + " B1._id IN (SELECT BASEID FROM USER_BASE_JOIN " +
					"WHERE USERID =" + authorUser.getId() + ") UNION Select  B1._id FROM BASE_ENTITY B1 WHERE " +
					queryFilter + " B1._id IN (SELECT BASEID FROM USER_BASE_JOIN WHERE USERID =" + authenticatedUser.getId() + ")";

			Cursor cursor = db.rawQuery(query, null);

			try
			{

				Log.d(LOG_TAG, "curson count " + cursor.getCount());

				modelList = new ArrayList<BaseEntity>();

				while (cursor.moveToNext())
				{
					BaseEntity model = baseEntityDao.load(cursor.getLong(0));
					if (model == null)
						continue;
					modelList.add(model);

				}
			}
			finally
			{
				cursor.close();
			}
		}

		return modelList;

	}

	/**
	 * Two-user form of the recent ordering: each half inner-joins STATISTICS, UNION merges them,
	 * and the trailing ORDER BY applies to the combined result. A given entity yields identical
	 * rows in both halves, so UNION keeps one.
	 */
	public List<BaseEntity> getUserBaseEntitiesByRecent(User authenticatedUser, User authorUser, DBEntityType modelType){
		List<BaseEntity> modelList = null;
		if (authenticatedUser != null && authorUser != null)
		{
			Log.d(LOG_TAG, "Fetching usermodels for type " + modelType.toString());
			String queryFilter = getEntityTypeFilterQuery(modelType);
			String query = "Select B1._id,S.LAST_LAUNCH_DATE,S.DOWNLOAD_FINISHED_DATE,S.DOWNLOAD_INITIATED_DATE,B1.UPDATEDATE FROM BASE_ENTITY B1,STATISTICS S WHERE " + queryFilter + " B1._id IN (SELECT BASEID FROM USER_BASE_JOIN " +
					"WHERE USERID =" + authorUser.getId() + ") AND B1._id = S.BASEID UNION Select  B1._id,S.LAST_LAUNCH_DATE,S.DOWNLOAD_FINISHED_DATE,S.DOWNLOAD_INITIATED_DATE,B1.UPDATEDATE FROM" +
									" BASE_ENTITY B1,STATISTICS S  WHERE " +
					queryFilter + " B1._id IN (SELECT BASEID FROM USER_BASE_JOIN WHERE USERID =" + authenticatedUser.getId() + ") AND B1._id = S.BASEID ORDER BY 2 DESC,3 DESC,4 DESC ,5 DESC";

			Cursor cursor = db.rawQuery(query, null);

			try
			{

				Log.d(LOG_TAG, "curson count " + cursor.getCount());

				modelList = new ArrayList<BaseEntity>();

				while (cursor.moveToNext())
				{
					BaseEntity model = baseEntityDao.load(cursor.getLong(0));
					if (model == null)
						continue;
					modelList.add(model);

				}
			}
			finally
			{
				cursor.close();
			}
		}

		return modelList;
		
	}
	
	/**
	 * Uses the query builder instead of SQL and keeps the join rows' order. Type filtering is done
	 * in Java: kModel keeps entities with no collection, kCollection keeps those with no model,
	 * and kBoth keeps all. Entities that fail to load are skipped.
	 */
	public List<BaseEntity> getDefaultUserBaseEntities(User authenticatedUser, DBEntityType modelType){
		
		List<BaseEntity> baseEntities = null;
		
		if(authenticatedUser != null){
			QueryBuilder<UserBaseJoin> userbaseJoinBuilder = userbaseJoinDao.queryBuilder();
			userbaseJoinBuilder.where(UserBaseJoinDao.Properties.Userid.eq(authenticatedUser.getId()));
			
			int listlength = userbaseJoinBuilder.list().size();
			
			baseEntities = new ArrayList<BaseEntity>(listlength);
			
			
			for (int i = 0; i < listlength; i++) {
				// list() is called on every pass, so the join table is queried once per row, plus
				// once for the size.
				UserBaseJoin join = userbaseJoinBuilder.list().get(i);
				Long baseId = join.getBaseid();
				
				BaseEntity baseEntity= baseEntityDao.load(baseId);
				if(baseEntity != null){
					if(modelType !=DBEntityType.kBoth){
						if(modelType == DBEntityType.kModel && baseEntity.getCollection() == null){
							baseEntities.add(baseEntity);
						}
						else if(modelType == DBEntityType.kCollection && baseEntity.getModel() == null){
							baseEntities.add(baseEntity);
						}
					}
					else{
						baseEntities.add(baseEntity);
					}
				}
				
				
			}
			
		}
		
		return baseEntities;
	}
	
	/**
	 * Keeps entities the user has a join row for whose AUTHORID equals the user's warehouse user
	 * id, passed as a bound argument. For example, a user with id 7 and warehouse id W gets only
	 * entities joined to userid 7 with AUTHORID W.
	 */
	public List<BaseEntity> getMyBaseEntities(User user, DBEntityType modelType){
		List<BaseEntity> modelList = null;
		if (user != null)
		{
			Log.d(LOG_TAG, "Fetching usermodels for type " + modelType.toString());
			String queryFilter = getEntityTypeFilterQuery(modelType);

			String query = "Select B1._id FROM BASE_ENTITY B1 WHERE " + queryFilter + " B1._id IN (SELECT BASEID FROM USER_BASE_JOIN WHERE USERID =" + user.getId()
					+ ") " + "AND B1.AUTHORID = ?";
			
			Log.d(LOG_TAG, "Query is" + query);

			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(user.getWarehouseuserid()) });

			try
			{

				Log.d(LOG_TAG, "Cursor count " + cursor.getCount());

				modelList = new ArrayList<BaseEntity>();

				while (cursor.moveToNext())
				{
					BaseEntity model = baseEntityDao.load(cursor.getLong(0));
					if (model == null)
						continue;
					modelList.add(model);

				}
			}
			finally
			{
				cursor.close();
			}
			
			Log.d(LOG_TAG, "MY ENTITIES SIZE :" + modelList.size());
		}
		return modelList;
	}
	
	
	/**
	 * Single-user recent ordering. It returns entities joined to the user, liked or not, that have
	 * a statistics row, ordered by the four date columns as in getSortedUserLikedEntities.
	 */
	public List<BaseEntity> getUserBaseEntitiesByRecent(User user, DBEntityType modelType)
	{
		List<BaseEntity> modelList = null;
		if (user != null)
		{
			Log.d(LOG_TAG, "Fetching usermodels for type " + modelType.toString());
			String queryFilter = getEntityTypeFilterQuery(modelType);
			String query = "Select B1._id,S.LAST_LAUNCH_DATE,S.DOWNLOAD_FINISHED_DATE,S.DOWNLOAD_INITIATED_DATE,B1.UPDATEDATE FROM BASE_ENTITY B1,STATISTICS S WHERE " + queryFilter + " B1._id IN (SELECT BASEID FROM USER_BASE_JOIN " +
					"WHERE USERID =" + user.getId() + ") AND B1._id = S.BASEID ORDER BY 2 DESC,3 DESC,4 DESC ,5 DESC";

			Cursor cursor = db.rawQuery(query, null);

			try
			{

				Log.d(LOG_TAG, "curson count " + cursor.getCount());

				modelList = new ArrayList<BaseEntity>();

				while (cursor.moveToNext())
				{
					BaseEntity model = baseEntityDao.load(cursor.getLong(0));
					if (model == null)
						continue;
					modelList.add(model);

				}
			}
			finally
			{
				cursor.close();
			}
		}

		return modelList;

	}

	
	/**
	 * Counts link rows where the entity is the parent; links to children that no longer exist
	 * still count.
	 */
	public int getBaseEntityChildrencount(Long parentid){
		QueryBuilder<BaseEntityM2M> childBaseEntityqb = baseEntityM2MDao.queryBuilder();
		childBaseEntityqb.where(BaseEntityM2MDao.Properties.Parentid.eq(parentid));
		
		return childBaseEntityqb.list().size();
		
	}
	
	/**
	 * Resolves the parent through getBaseEntity, so a duplicated warehouse id throws DaoException
	 * there. Returns null when the id is null or no parent is found, and an empty list when the
	 * parent has no children. The list is sized from the cursor count.
	 */
	public List<BaseEntity> getBaseEntityChildren(String parentWhid, DBEntityType modelType)
	{

		List<BaseEntity> modelList = null;
		if (parentWhid != null)
		{

			BaseEntity parent = getBaseEntity(parentWhid);

			if (parent != null)
			{
				String queryFilter = getEntityTypeFilterQuery(modelType);
				String query = "Select B1._id from BASE_ENTITY B1 where " + queryFilter + " B1._id IN (Select CHILDID from BASE_ENTITY_M2_M where PARENTID =" + parent.getId() + ")";

				Cursor cursor = db.rawQuery(query, null);
				
				try
				{

					modelList = new ArrayList<BaseEntity>(cursor.getCount());

					while (cursor.moveToNext())
					{
						BaseEntity model = baseEntityDao.load(cursor.getLong(0));
						if (model != null)
							modelList.add(model);
					}
				}finally{
					cursor.close();
				}
			}

		}

		return modelList;

	}
	
	/**
	 * Same as getBaseEntityChildren, but keeps only children with a statistics row, ordered by the
	 * four date columns newest first as in the other recent queries.
	 */
	public List<BaseEntity> getSortedRecentBaseEntityChildren(String parentWhid, DBEntityType modelType)
	{

		List<BaseEntity> modelList = null;
		if (parentWhid != null)
		{

			BaseEntity parent = getBaseEntity(parentWhid);

			if (parent != null)
			{
				String queryFilter = getEntityTypeFilterQuery(modelType);
				String query = "Select B1._id,S.LAST_LAUNCH_DATE,S.DOWNLOAD_FINISHED_DATE,S.DOWNLOAD_INITIATED_DATE,B1.UPDATEDATE from BASE_ENTITY B1,STATISTICS S where " + queryFilter + " " +
						"B1._id IN (Select CHILDID from BASE_ENTITY_M2_M where PARENTID =" + parent.getId() + ") AND B1._id = S.BASEID ORDER BY 2 DESC,3 DESC,4 DESC ,5 DESC";

				Cursor cursor = db.rawQuery(query, null);
				
				try
				{

					modelList = new ArrayList<BaseEntity>(cursor.getCount());

					while (cursor.moveToNext())
					{
						BaseEntity model = baseEntityDao.load(cursor.getLong(0));
						if (model != null)
							modelList.add(model);
					}
				}finally{
					cursor.close();
				}
			}

		}

		return modelList;

	}
	
	/**
	 * Both entities must already have ids; an existing parent-child pair is skipped, so calling
	 * twice adds one row.
	 */
	public void addBaseEntityChild(BaseEntity parent, BaseEntity child)
	{
		if (parent != null && child != null)
		{
			if(!isAlreadyChild(parent, child))
			{
				BaseEntityM2M baseEntityM2M = new BaseEntityM2M(null, parent.getId(), child.getId());
				baseEntityM2MDao.insert(baseEntityM2M);
				Log.d(LOG_TAG, "Parent child relationship addded");
			}
		}
	}

	/**
	 * Checks the parent's link rows for one whose child id matches the given child and stops at
	 * the first hit.
	 */
	private boolean isAlreadyChild(BaseEntity parent,BaseEntity child)
	{
		boolean isAlreadyChild = false;

		QueryBuilder<BaseEntityM2M> baseEntity = baseEntityM2MDao.queryBuilder();
		baseEntity.where(BaseEntityM2MDao.Properties.Parentid.eq(parent.getId()));

		for (BaseEntityM2M child_ : baseEntity.list())
		{
			if (child_.getChildid() == child.getId())
			{
				Log.d(LOG_TAG, "Child already present");
				isAlreadyChild = true;
				break;
			}
		}

		return isAlreadyChild;
	}

	/**
	 * Returns a fragment ending in AND so callers can place it straight before their next
	 * condition. kBoth, or any other value, gives an empty string and leaves the condition alone.
	 */
	private String getEntityTypeFilterQuery(DBEntityType entityType){
		String statusQuery="";
		switch (entityType)
		{
		case kModel:
			statusQuery = "B1.COLLECTION_ID = 0 AND";
			break;

		case kCollection:
			statusQuery = "B1.MODEL_ID = 0 AND";
			break;

		case kBoth:
			break;

		default:
			break;
		}
		return statusQuery;
	} 
	
	/**
	 * Adds a user object into database
	 * 
	 * @param user
	 *            object to be added
	 * 
	 */
	public void addUserToDB(User user)
	{
		// Inserts only when no stored user has the same warehouse user id, so adding the same user
		// twice leaves one row; an existing row is not updated.
		if (user != null)
		{
			User presentUser = getUserFromWarehouseId(user.getWarehouseuserid());

			if (presentUser == null)
			{
				userDao.insert(user);
			}

		}
	}
	
	
	/**
	 * Updates the user object in database
	 * 
	 * @param mUser
	 *            object to be updated
	 */
	public void updateUser(User mUser){
		if(mUser != null){
			userDao.update(mUser);
		}
	}
	
	/**
	 * True when at least one user row has this warehouse user id.
	 */
	public boolean isUserPresent(String warehouseuserId){
		boolean isPresent = false;
		
		QueryBuilder<User> userQB = userDao.queryBuilder();
		userQB.where(UserDao.Properties.Warehouseuserid.eq(warehouseuserId));
		
		if(userQB.list().size() > 0){
			isPresent = true;
		}
		
		
		return isPresent;
		
	}

	public void updateBaseEntity(BaseEntity baseEntity){
		if(baseEntity != null){
			baseEntityDao.update(baseEntity);
		}
	}
	
	public void updateModel(Model model){
		if(model != null){
			modelDao.update(model);
		}
	}
	
	public void updateCollection(Collection collection){
		if(collection != null){
			collectionDao.update(collection);
		}
	}
	/**
	 * Removes rows in dependency order: the entity's join rows and link rows go first. For an
	 * entity without a collection, its model's resources with their downloads, its location, its
	 * statistics and the model itself follow; otherwise its collection is deleted. The base entity
	 * row goes last. A DaoException is logged and skips the remaining steps, while earlier deletes
	 * stay done.
	 */
	public void deleteBaseEntityFromDB(BaseEntity basemodel) {
		try{
			Log.d(LOG_TAG, "DeleteModel called"+basemodel.getTitle());
			if (basemodel!=null) {
				
				Long baseid = basemodel.getId();
				deleteUserBaseJoinEntries(baseid);
				deleteBaseEntityM2MEntries(basemodel);
				
				if(basemodel.getCollection() == null){  //BaseModel is related to Model
					Model model = basemodel.getModel();
					deleteAllResourcesOfModel(model);
					deleteLocationOfModel(model.getId());
					deleteStatsofBaseEntity(baseid);
					
					modelDao.delete(model);
				}
				else{ //BaseModel is related to collection	
					Collection mCollection = basemodel.getCollection();
					collectionDao.delete(mCollection);
				}
				baseEntityDao.delete(basemodel);
				
				
				
			}
		}catch(DaoException deo){
			Log.d(LOG_TAG, "Unable to delete the BaseEntity with id "+basemodel.getId()+ " as it is not present in db");
		}
	}

	/**
	 * True when a model row has this id.
	 */
	public boolean isModelPresent(long id){
		boolean isPresent = false;
		
		QueryBuilder<Model> modelQeuryBuilder = modelDao.queryBuilder();
		modelQeuryBuilder.where(ModelDao.Properties.Id.eq(id));
		
		if(modelQeuryBuilder.list().size() > 0){
			isPresent = true;
		}
		return isPresent;
	}
	
	/**
	 * Returns the first entity with this warehouse id, or null; unlike getBaseEntity it does not
	 * throw on duplicates.
	 */
	public BaseEntity isBaseEntityPresent(String warehouseId){		
		BaseEntity baseEntity = null;
		
		QueryBuilder<BaseEntity> baseEntityQueryBuilder = baseEntityDao.queryBuilder();
		baseEntityQueryBuilder.where(BaseEntityDao.Properties.Warehouseid.eq(warehouseId));
		if(baseEntityQueryBuilder.list().size() > 0){
			baseEntity = baseEntityQueryBuilder.list().get(0);
		}
		return baseEntity;
	}
	
	/**
	 * Narrows by file size in SQL, then picks the first model whose base entity title equals
	 * modelName exactly, using case-sensitive compareTo. Models without a base entity are skipped,
	 * and no match gives null.
	 */
	public Model getModel(String modelName,int filesize){
		
		Model model =null;
		
		QueryBuilder<Model> modelQBuilder = modelDao.queryBuilder();
		
		modelQBuilder.where(ModelDao.Properties.Filesize.eq(filesize));
		
			
			 List<Model> queryList = modelQBuilder.list();
             
            if(queryList != null){
            	
            	Iterator<Model> iterator = queryList.iterator();
    			
    			while(iterator.hasNext()){
    				Model modelObj = iterator.next();
    				if(modelObj.getBaseEntity() != null){
    					if(modelName.compareTo(modelObj.getBaseEntity().getTitle()) == 0){
    						model = modelObj;
    						break;
    					}
    				}
    			}
            	
            }
            
		return model;
	}
	
	/**
	 * Sets the like flag on the first join row for this user and entity, or inserts a new row with
	 * that flag when none exists, so the pair ends with a row either way.
	 */
	public void updateLikedBaseEntityToUser(BaseEntity baseEntity,User user,boolean isLiked){
		if(baseEntity != null && user != null)
		{
			String query= "Select _id FROM USER_BASE_JOIN WHERE USERID = " + user.getId() + " AND BASEID = " + baseEntity.getId();
			Cursor cur = db.rawQuery(query, null);
			
			try{
				if(cur.moveToNext()){
					Long userbasejoinId = cur.getLong(0);
					UserBaseJoin userBaseJoin = userbaseJoinDao.load(userbasejoinId);
					userBaseJoin.setIsLiked(isLiked);
					userbaseJoinDao.update(userBaseJoin);
				}
				else{	//Add an entry to the userbasejoin table if not present
					addUserBaseToDB(baseEntity, user, isLiked);
				}
			}
			finally{
				cur.close();
			}
			
		}
		
	}
	
	
	/**
	 * Deletes this user's join row for the entity, then removes the entity fully if its author,
	 * looked up as a local user, no longer has a join row for it. If the author is not a local
	 * user, the entity stays.
	 */
	public void deleteLikedRelationShip(BaseEntity baseEntity, User user){
		
		if(baseEntity != null && user != null)
		{
			deleteUserBaseJoinEntries(baseEntity.getId(), user.getId()); //Remove entries from userbasejoin table 
			deleteBaseEntityFromDBifNoOwner(baseEntity); //Remove base entity if its author has no entry left
		}
		
	}
	/**
	 * RESOURCE AND LOCATION STUFF
	 */
	public void addResourceToDB(Resource newResource,Model model){
		if(newResource != null && model !=null){
			List<Resource> list = model.getResources();
			newResource.setModelId(model.getId());
			resourceDao.insert(newResource);
			list.add(newResource);
		}
	}
	
	/**
	 * The model's cached resource list is reset first, and each resource is inserted without being
	 * added to it, so greenDAO reloads the list from the database the next time it is read.
	 */
	public void addResourcesToDB(List<Resource> newResources,Model model){
		if(newResources != null && model != null){
			model.resetResources();
			for(Resource resource : newResources){
				resource.setModelId(model.getId());
				addResourceToDB(resource);
			}
		}
	}
	
	public void updateResourceToDB(Resource resource){
		if(resource != null){
			resourceDao.update(resource);
		}
	}
	public void addLocaitonToDB(Location mLocation){
		if(mLocation != null){
			locationDao.insert(mLocation);
		}
	}
	
	/**
	 * Returns the first location of the model, or null for a null id or no match.
	 */
	public Location getLocationByModelId(Long modelId){
		if(modelId != null){
			QueryBuilder<Location> locationQueryBuilder = locationDao.queryBuilder();
			locationQueryBuilder.where(LocationDao.Properties.Modelid.eq(modelId));
			if(locationQueryBuilder.list().size() > 0){
				return locationQueryBuilder.list().get(0);
			}
			else{
				Log.d(LOG_TAG, "getLocationForModelId : " +modelId + " -> location for given modelid not found "+locationQueryBuilder.list().size());
			}
		}
		return null;
	}
	
	public void updateLocationToDB(Location location){
		if(location != null){
			locationDao.update(location);
		}
	}
	
	/**
	 * An insert that breaks a table constraint is logged and swallowed, so the caller gets no
	 * signal that nothing was stored.
	 */
	public void addStatsToDB(Statistics statistics){
		if(statistics != null){
			try{
				statsDao.insert(statistics);
			}catch(SQLiteConstraintException e){
				Log.d(LOG_TAG, "STATS Unique constraint failed");
			}
		}
	}
	
	/**
	 * Returns the first statistics row for the base id, or null when the id is null or no row
	 * exists; the update and increment methods below then do nothing.
	 */
	public Statistics getStatsByBaseId(Long ID){
		if(ID != null){
			QueryBuilder<Statistics> statsQB = statsDao.queryBuilder();
			statsQB.where(StatisticsDao.Properties.Baseid.eq(ID));
			if(statsQB.list().size() > 0){
				return statsQB.list().get(0);
			}
		}
		return null;
	}
	
	public  void updatelastLaunchDateforBaseEntity(Long baseEntityId,Date date){
		Statistics stats = getStatsByBaseId(baseEntityId);
		if(stats != null){
			stats.setLast_launch_date(date);
			statsDao.update(stats);
		}
	}
	
	/**
	 * Reads, adds one and writes back: a stored count of 4 becomes 5.
	 */
	public void incrementLaunchCountforBaseEntity(Long baseEntityId){
		Statistics stats = getStatsByBaseId(baseEntityId);
		if(stats != null){
			int launchCount = stats.getLaunch_count();
			launchCount++;
			stats.setLaunch_count(launchCount);
			statsDao.update(stats);
		}
	}
	
	public void updateStatisticsToDB(Statistics stats){
		if(stats != null){
			statsDao.update(stats);
		}
	}
	

	public void addDownloadToDB(Download download){
		if(download != null){
			downloadDao.insert(download);
		}
	}
	
	public void updateDownloadToDB(Download download){
		if(download != null){
			downloadDao.update(download);
		}
	}
	/**
	 * Returns the first download for the resource id, or null.
	 */
	public Download getDownloadByResId(Long resId){
		QueryBuilder<Download> qb = downloadDao.queryBuilder();
		qb.where(DownloadDao.Properties.ResourceId.eq(resId));
		if(qb.list().size() > 0){
			return qb.list().get(0);
		}
		else{
			Log.d(LOG_TAG, "getDownloadByResId : " +resId + " -> Download for given resid not found "+qb.list().size());

		}
		return null;
	}
	
	
	/**
	 * Inserts without touching any model's cached resource list; addResourcesToDB relies on the
	 * reset it does beforehand.
	 */
	private void addResourceToDB(Resource mResource){
		if(mResource != null){
			resourceDao.insert(mResource);
		}	
	}
	
	//Deletion from DB for Locaiton and Stats
	private void deleteLocationFromDB(Location mLocation){
		if(mLocation != null){
			locationDao.delete(mLocation);
		}	
	}
	
	private void deleteStatsFromDB(Statistics statistics){
		if(statistics != null){
			statsDao.delete(statistics);
		}
	}

	/**
	 * Counts the resources stored for the model by query rather than from its cached list, giving
	 * zero when none exist; the model must not be null.
	 */
	public int getResourceListSizeforModel(Model model){
		QueryBuilder<Resource> resourceQB = resourceDao.queryBuilder();
		resourceQB.where(ResourceDao.Properties.ModelId.eq(model.getId()));
		if(resourceQB.list().size() > 0){
			return resourceQB.list().size();
		}
		return 0;
		
	}
	/**
	 * Only the first resource with this res id is examined. If that resource belongs to another
	 * model, the result is null even if a later row matches modelId. A null modelId never matches,
	 * because Long.equals is used.
	 */
	public Resource getResourcefromResId(String res_Id,Long modelId){
		
		QueryBuilder<Resource> resourceQB = resourceDao.queryBuilder();
		resourceQB.where(ResourceDao.Properties.Res_id.eq(res_Id));
		if(resourceQB.list().size() > 0){
			Resource resource = resourceQB.list().get(0);
			if(Long.valueOf(resource.getModelId()).equals(modelId)){
				return resource;
			}
		}
		return null;
		
	}
	//DELETION from DB for Resource
	
	
	private void deleteDownloadByResource(Long resId){
		QueryBuilder<Download> downloadqb = downloadDao.queryBuilder();
		downloadqb.where(DownloadDao.Properties.ResourceId.eq(resId));
		if(downloadqb.list().size() > 0){
			downloadDao.delete(downloadqb.list().get(0));
		}
	}
	
	/**
	 * Also removes the resource from the model's cached list so that list stays in step with the
	 * table.
	 */
	private void deleteResourceFromDB(Resource mResource,Model model){
		Long resId = mResource.getId();
		deleteDownloadByResource(resId);
		List<Resource> list = model.getResources();
		resourceDao.delete(mResource);
		list.remove(mResource);
	}
	
	private void deleteResourceFromDB(Resource mResource){
		Long resId = mResource.getId();
		deleteDownloadByResource(resId);
		resourceDao.delete(mResource);
	}
	
	/**
	 * Reads the resources from the database, not from the model's cached list, and deletes each
	 * one with its download. It then empties the cached list.
	 */
	public void deleteAllResourcesOfModel(Model model){
		if(model !=null){
			QueryBuilder<Resource> resourceqb = resourceDao.queryBuilder();
			resourceqb.where(ResourceDao.Properties.ModelId.eq(model.getId()));
			List<Resource> resourceList = resourceqb.list();
			Iterator<Resource> iter = resourceList.iterator();
			while(iter.hasNext()){
				Resource mResource = iter.next();
				deleteResourceFromDB(mResource);
			}
			model.getResources().clear();
		}
	}
	
	/**
	 * Only the first location row of the model is deleted.
	 */
	private void deleteLocationOfModel(Long modelId){
		QueryBuilder<Location> locationQB = locationDao.queryBuilder();
		locationQB.where(LocationDao.Properties.Modelid.eq(modelId));
		if(locationQB.list().size() > 0){
			deleteLocationFromDB(locationQB.list().get(0));
		}
		else{
			Log.d(LOG_TAG, "Location not found for model "+modelId);
		}
	}
	
	/**
	 * Only the first statistics row of the entity is deleted.
	 */
	private void deleteStatsofBaseEntity(Long baseEntityid){
		QueryBuilder<Statistics> statsqb = statsDao.queryBuilder();
		statsqb.where(StatisticsDao.Properties.Baseid.eq(baseEntityid));
		if(statsqb.list().size() > 0){
			deleteStatsFromDB(statsqb.list().get(0));
		}
		else{
			Log.d(LOG_TAG, "Stats not found for base "+baseEntityid);
		}
	}
	/**
	 * Deletes every join row of the entity, for all users.
	 */
	private void deleteUserBaseJoinEntries(Long baseEntityid){
		
		Log.d(LOG_TAG, "DeleteModel fetching userbase join enteries for baseId"+baseEntityid);
		QueryBuilder<UserBaseJoin> userbasejoinqb =userbaseJoinDao.queryBuilder(); 
		userbasejoinqb.where(UserBaseJoinDao.Properties.Baseid.eq(baseEntityid));
		Log.d(LOG_TAG, "DeleteModel fetching userbase join enteries returned "+userbasejoinqb.list().size());
		for(UserBaseJoin userbasejoinobj : userbasejoinqb.list()){
			Log.d(LOG_TAG, "DeleteModel deleting userbasejoin entry at "+userbasejoinobj.getId());
			userbaseJoinDao.delete(userbasejoinobj);
		}
	}
	/**
	 * Deletes only the first join row that matches both the user and the entity.
	 */
	private void deleteUserBaseJoinEntries(Long baseEntityid,Long userId){
		String query= "Select _id FROM USER_BASE_JOIN WHERE USERID = " + userId + " AND BASEID = " + baseEntityid;
		Cursor cur = db.rawQuery(query, null);
		
		try{
			if(cur.moveToNext()){
				Long userbasejoinId = cur.getLong(0);
				UserBaseJoin userBaseJoin = userbaseJoinDao.load(userbasejoinId);
				userbaseJoinDao.delete(userBaseJoin);
			}
		}
		finally{
			cur.close();
		}
	}
	
	/**
	 * Finds the author by using the entity's author id as a warehouse user id. The entity is
	 * deleted only when that author exists locally and has no join row left for it.
	 */
	private void deleteBaseEntityFromDBifNoOwner(BaseEntity baseEntity){
		User user = getUserFromWarehouseId(baseEntity.getAuthorid());
		if(user != null){
			boolean isUserFound= false;
			String query= "Select _id FROM USER_BASE_JOIN WHERE USERID = " + user.getId() + " AND BASEID = " + baseEntity.getId();
			Cursor cur = db.rawQuery(query, null);
			
			try
			{
				// The loop only records whether at least one row came back.
				while (cur.moveToNext())
				{
					isUserFound = true;
				}
			}
			finally
			{
				cur.close();
			}
			
			if(!isUserFound){
				deleteBaseEntityFromDB(baseEntity);
			}
		}
	}
	
	/**
	 * For an entity without a collection, removes the links where it is a child, detaching it from
	 * its parents. For a collection, removes the links where it is the parent. The linked entities
	 * themselves are kept, and deleteInTx removes the batch in one transaction.
	 */
	private void deleteBaseEntityM2MEntries(BaseEntity baseEntity)
	{
		List<BaseEntityM2M> payload = null;
		if(baseEntity.getCollection() == null)
		{
			Log.d(LOG_TAG, "Trying to delte the parent entries for child " + baseEntity.getId());
			payload = baseEntityM2MDao.queryBuilder().where(BaseEntityM2MDao.Properties.Childid.eq(baseEntity.getId())).list();
			Log.d(LOG_TAG, "Parents found are " + payload.size());

		}
		else
		{
			payload = baseEntityM2MDao.queryBuilder().where(BaseEntityM2MDao.Properties.Parentid.eq(baseEntity.getId())).list();
		}

		if (payload != null)
			baseEntityM2MDao.deleteInTx(payload);
	}
	
	/**
	 * Walks the parent's child links. A link is removed when the child has no model, or when the
	 * child's model status equals downLoadState; missing children and models in other states keep
	 * their links. For example, with downLoadState 2, a child model with status 2 is unlinked
	 * while one with status 3 stays. Child entities are not deleted.
	 */
	public void deleteNotDownloadedBaseEntityM2MEntries(BaseEntity baseEntity, int downLoadState)
	{

		List<BaseEntityM2M> payload = baseEntityM2MDao.queryBuilder().where(BaseEntityM2MDao.Properties.Parentid.eq(baseEntity.getId())).list();

		if (payload != null)
		{
			for (BaseEntityM2M baseEntityM2M : payload)
			{
				long childid = baseEntityM2M.getChildid();
				BaseEntity childBaseEntity = baseEntityDao.load(childid);
				if (childBaseEntity == null)
				{
					continue;
				}
				if ((childBaseEntity.getModel()!=null) && (childBaseEntity.getModel().getStatus()!=downLoadState))
				{
					continue;
				}
				Log.d(LOG_TAG, "Removing BE :" + childBaseEntity.getTitle());
				baseEntityM2MDao.delete(baseEntityM2M);

			}
		}
	}
	
	/**
	 * True when the entity's model has at least one resource of the given type; the entity must
	 * have a model, since its id is read directly.
	 */
	public boolean hasSkpResource(BaseEntity baseEntity, int skpType)
	{

		boolean hasSkpResource = false;

		QueryBuilder<Resource> qb = resourceDao.queryBuilder();

		qb.where(ResourceDao.Properties.ModelId.eq(baseEntity.getModel().getId()), ResourceDao.Properties.Res_type.eq(skpType));

		List<Resource> skpResLst = qb.list();

		if ((skpResLst != null) && (skpResLst.size() > 0))
			hasSkpResource = true;

		return hasSkpResource;
	}
	
	public void deleteAllModels() {
	}
}
