/*
 * Reads, inserts and deletes StudioModel records in the Realm database named by Statistic.STUDIO.
 * Every method first calls getRealmStudio, which rebuilds RealmHelper's shared configuration and
 * opens an instance from it, so these methods need no setup call beforehand. The listing method
 * orders records by the stored sort preference. Each write runs inside a transaction that is
 * cancelled if any step throws, and the result comes back as a boolean.
 */
package com.soltara.vintagecamera.realm_helper;

import android.content.Context;

import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.Statistic;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class RealmDAO {
    /**
     * Calls realmConfiguration on every call, overwriting RealmHelper's static configuration, and
     * then opens an instance from whatever configuration is stored.
     */
    public static Realm getRealmStudio(Context context){
        RealmHelper.realmConfiguration(Statistic.STUDIO,context);
        return RealmHelper.getDBRealm();
    }

    public static List<StudioModel> getDataTableStudio(Context context) {
        Realm realm = RealmDAO.getRealmStudio(context);
        if(realm != null){
            // The constants matched below are compared with the stored preference; any other value
            // skips the switch.
            int sortType = PrefUtils.getInt(context, KeyConst.KEY_SORT_BY);
            switch (sortType){
                case Statistic.DATE_SORT_DESC:
                    return realm.where(StudioModel.class)
                            .sort("timeAdd", Sort.DESCENDING)
                            .findAll();
                case Statistic.DATE_SORT_ASC:
                    return realm.where(StudioModel.class)
                            .sort("timeAdd", Sort.ASCENDING)
                            .findAll();
                case Statistic.NAME_SORT_ASC:
                    return realm.where(StudioModel.class)
                            .sort("name", Sort.ASCENDING)
                            .findAll();
                case Statistic.NAME_SORT_DESC:
                    return realm.where(StudioModel.class)
                            .sort("name", Sort.DESCENDING)
                            .findAll();
            }
            // Reached for a sort value that no case matches, such as a preference that was never
            // stored, so records come oldest first by timeAdd.
            return realm.where(StudioModel.class)
                    .sort("timeAdd", Sort.ASCENDING)
                    .findAll();
        }
        // With no Realm, callers get an empty mutable list instead of null.
        return new ArrayList<>();
    }

    /**
     * Returns true even when no Realm could be opened and nothing was inserted. It returns false
     * only when a step throws; a transaction it had begun is then cancelled.
     */
    public static boolean addStudio(StudioModel model, Context context) {
        Realm realm = null;
        try{
            realm=getRealmStudio(context);
            if (realm != null) {
                realm.beginTransaction();
                realm.insert(model);
                realm.commitTransaction();
            }
            return true;
        }catch (Exception e){
            // A transaction left open would make every later write on this thread throw.
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            return false;
        }

    }
    /**
     * Any exception during the delete is caught and reported as false, and the transaction it had
     * begun is cancelled.
     */
    public static boolean deleteStudio(StudioModel model, Context context){
        Realm realm = null;
        try{
            realm=getRealmStudio(context);
            // Unlike addStudio, there is no null check here; a null Realm throws at this call, and
            // the catch turns that into false.
            realm.beginTransaction();
            // The model must be a managed object; deleting an unmanaged one throws, which is
            // caught and reported as false.
            model.deleteFromRealm();
            realm.commitTransaction();
            return true;
        }catch (Exception e){
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            return false;
        }
    }
    /**
     * Deletes the first record whose path field equals the given path, and returns false when no
     * record matches.
     */
    public static boolean deleteStudio(String path, Context context){
        // The lookup runs outside the try, so an exception here reaches the caller rather than
        // becoming false.
        StudioModel model = getRealmStudio(context).where(StudioModel.class).equalTo("path", path).findFirst();
        if (model == null) {
            return false;
        }
        Realm realm = null;
        try{
            // A second instance is opened from the same configuration, so the model found above
            // belongs to the same database.
            realm=getRealmStudio(context);
            realm.beginTransaction();
            model.deleteFromRealm();
            realm.commitTransaction();
            return true;
        }catch (Exception e){
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            return false;
        }
    }

}
