/*
 * Maps the rows of an Android Cursor onto new instances of a class by reflection, one object per
 * remaining row.
 */
package com.ixlevex.hnm.common;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DbUtils {

    // Fills one instance of clazz per row, matching fields to lower-cased column names
    public static ArrayList cursorToList(Cursor cursor, Class clazz){
        // Any exception, such as a class without an accessible no-argument constructor, is printed
        // and makes the whole result null instead of a partial list.
        try {
            ArrayList arr = new ArrayList();
            Field[] fields = clazz.getDeclaredFields();
            // Starts from the cursor's current position and leaves it past the last row; the
            // cursor is neither rewound nor closed.
            while (cursor.moveToNext()) {
                Object o = clazz.newInstance();
                for (Field field :
                        fields) {
                    field.setAccessible(true);
                    String name = field.getName();
                    Class type = field.getType();
                    // Columns are looked up by the fully lower-cased field name, so field userName
                    // reads column username.
                    int index = cursor.getColumnIndex(name.toLowerCase());
                    Object val = null;
                    // Only boolean, int, String and long fields are read, and a boolean is true
                    // for any nonzero value. Other types get null, which throws for other
                    // primitives; that exception is caught above.
                    switch (type.getSimpleName()) {
                        case "boolean":
                            int dbVal = cursor.getInt(index);
                            val = dbVal == 0 ? false : true;
                            break;
                        case "int":
                            val = cursor.getInt(index);
                            break;
                        case "String":
                            val = cursor.getString(index);
                            break;
                        case "long":
                            val = cursor.getLong(index);
                            break;
                    }
                    field.set(o, val);
                }
                arr.add(o);
            }
            return arr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
