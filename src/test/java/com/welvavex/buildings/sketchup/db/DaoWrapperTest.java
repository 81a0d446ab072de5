package com.welvavex.buildings.sketchup.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Statistics;
import com.welvavex.buildings.sketchup.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // without the app's start-up, which opens the database
public class DaoWrapperTest {

    private static BaseEntity base(Long id, String whId, String title) {
        return new BaseEntity(id, null, "0", "Author", null, null, "", null, title, whId,
                false, false, new Date(), new Date(), 0, 0, 0, 0L, 0L);
    }

    @Test
    public void freshInstallStoresModelsCollectionsUsersAndJoins() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(context.getDatabasePath("MMVDataBase.db").exists());
        DaoWrapper.init(context);
        assertTrue(context.getDatabasePath("MMVDataBase.db").exists());
        DaoWrapper dao = DaoWrapper.getInstance();

        dao.addUserToDB(new User(1000L, null, null, "Sketchup", null, null, null, "0", null, null));
        dao.addUserToDB(new User(null, null, null, "Again", null, null, null, "0", null, null));
        assertTrue(dao.isUserPresent("0"));
        User user = dao.getUserFromWarehouseId("0");
        assertEquals("Sketchup", user.getDisplayname());
        user.setUidstr("uid");
        dao.updateUser(user);

        BaseEntity modelBase = base(300L, "m1", "House");
        assertTrue(dao.addModelToDB(modelBase, new Model(null, 0, 120, 0, 0, 2, "/m1", 0, 0, null)));
        BaseEntity collBase = base(400L, "c1", "Street");
        assertTrue(dao.addCollectionToDB(collBase, new Collection(null, "url", 1, 0)));
        dao.addStatsToDB(new Statistics(null, new Date(), null, 0, null, null, modelBase.getId()));
        dao.addModelToUserBase(modelBase, "0", false);
        dao.addUserBaseToDB(collBase, user, false);
        dao.addBaseEntityChild(collBase, modelBase);

        // next launch: a new session reads the stored rows
        DaoWrapper.init(context);
        dao = DaoWrapper.getInstance();
        user = dao.getUserFromWarehouseId("0");
        assertEquals("uid", user.getUidstr());
        modelBase = dao.getBaseEntity("m1");
        collBase = dao.getBaseEntity("c1");
        dao.addModelToUserBase(modelBase, "0", false);
        dao.addBaseEntityChild(collBase, modelBase);

        assertEquals("House", dao.getModel("m1").getBaseEntity().getTitle());
        assertEquals(modelBase.getModel().getId(), dao.getModel("House", 120).getId());
        assertEquals("url", dao.getBaseEntity("c1").getCollection().getContentsURL());
        List<BaseEntity> models = dao.getDefaultUserBaseEntities(user, DBEntityType.kModel);
        assertEquals(1, models.size());
        assertEquals("m1", models.get(0).getWarehouseid());
        assertEquals(2, dao.getDefaultUserBaseEntities(user, DBEntityType.kBoth).size());
        assertEquals("m1", dao.getUserBaseEntitiesByRecent(user, DBEntityType.kBoth).get(0).getWarehouseid());
        assertEquals(1, dao.getBaseEntityChildrencount(collBase.getId()));
        assertEquals("m1", dao.getBaseEntityChildren("c1", DBEntityType.kModel).get(0).getWarehouseid());

        Model model = dao.getModel("m1");
        model.setStatus(3);
        dao.updateModel(model);
        modelBase.setTitle("Villa");
        dao.updateBaseEntity(modelBase);
        dao.updatelastLaunchDateforBaseEntity(modelBase.getId(), new Date(5000));
        assertEquals(5000, dao.getStatsByBaseId(modelBase.getId()).getLast_launch_date().getTime());
        dao.updateLikedBaseEntityToUser(modelBase, user, true);
        assertEquals(1, dao.getMyBaseEntities(user, DBEntityType.kModel).size());

        DaoWrapper.init(context);
        dao = DaoWrapper.getInstance();
        modelBase = dao.getBaseEntity("m1");
        assertEquals("Villa", modelBase.getTitle());
        assertEquals(3, (int) modelBase.getModel().getStatus());

        dao.deleteBaseEntityFromDB(modelBase);
        assertNull(dao.getModel("m1"));
        assertNull(dao.getStatsByBaseId(modelBase.getId()));
        assertEquals(0, dao.getBaseEntityChildrencount(collBase.getId()));
        assertEquals(1, dao.getDefaultUserBaseEntities(user, DBEntityType.kBoth).size());
        assertEquals(0, dao.getModelsList().size());
    }
}
