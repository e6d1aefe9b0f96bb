// Stand-in for LitePal (org.litepal), which no registry serves: the entity base class with save()
// (insert when the long field "id" is 0 and fill it in, else update that row) and delete(), on
// the tables org.litepal.LitePal keeps in Android's own SQLite.

package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    public boolean save() {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : LitePal.columns(getClass())) {
                if (f.getName().equals("id")) {
                    idField = f;
                } else {
                    LitePal.write(values, f, this);
                }
            }
            SQLiteDatabase db = LitePal.database(getClass());
            long id = idField.getLong(this);
            if (id > 0) {
                db.update(getClass().getSimpleName(), values, "id=?", new String[]{"" + id});
            } else {
                idField.setLong(this, db.insertOrThrow(getClass().getSimpleName(), null, values));
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public int delete() {
        try {
            Field idField = getClass().getDeclaredField("id");
            idField.setAccessible(true);
            long id = idField.getLong(this);
            if (id <= 0) {
                return 0;
            }
            idField.setLong(this, 0);
            return LitePal.database(getClass()).delete(getClass().getSimpleName(), "id=?", new String[]{"" + id});
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
