/*
 * Copies values between two beans by reflection, pairing each getter-like method of the source
 * with the setter whose name has the same suffix on the destination. Both copy variants look only
 * at methods declared directly on each class, so inherited accessors are ignored. They skip null
 * values and empty collections, so those never overwrite the destination. One variant drops
 * excluded names and the other copies only included names; findMethodByName does the setter lookup
 * for both.
 */
package com.ixlevex.hnm.common;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CopyPropertiesUtil {
    /**
     * 拷贝对象属性
     *
     * @param srcObject
     * @param desObject
     * @throws Exception
     */
    public static void copyProperties(Object srcObject,
                                      Object desObject) throws Exception {
        copyPropertiesExclude(srcObject, desObject, null);
    }

    /**
     * 拷贝对象属性(排除指定字段)
     *
     * @param srcObject
     * @param desObject
     * @param excludsArray
     *            排除的字段
     * @throws Exception
     */
    public static void copyPropertiesExclude(Object srcObject, Object desObject,
                                             String[] excludsArray) throws Exception {
        List<String> excludList = null;
        if (excludsArray != null && excludsArray.length > 0) {
            excludList = Arrays.asList(excludsArray);// 构造列表对象
        }
        Method[] methods = srcObject.getClass().getDeclaredMethods();// 获取源对象方法
        Method[] desMethods = desObject.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {// 遍历源对象所有方法,获取get方法
            Method m = methods[i];
            String methodName = m.getName();
            // The test uses contains, not startsWith, so any name with "get" anywhere qualifies
            // and its first three characters are dropped as the prefix. Names containing "getId"
            // are never copied.
            if (methodName.contains("get") && !methodName.contains("getId")) {
                // Excluded names are compared after lower-casing the whole suffix, so getUserName
                // is excluded by "username", not "userName".
                if (excludList != null
                        && excludList.contains((methodName.substring(3))
                        .toLowerCase())) {// 该字段被排除
                    continue;
                }

                // 从目标对象中获取对应属性的set方法
                Method desMethod = findMethodByName(desMethods, "set"
                        + methodName.substring(3));
                if (desMethod != null) {// 如果找到该方法,则调用
                    // Getters are invoked with no arguments. A matched method that takes
                    // parameters throws from invoke, which aborts the whole copy.
                    Object value = m.invoke(srcObject);
                    if (value == null
                            || (value instanceof Collection<?> && ((Collection)value).size()<=0)) {
                        continue;//不赋值
                    }
                    // The setter is matched by name only, so among overloads the first one found
                    // is used, and a type mismatch throws.
                    desMethod.invoke(desObject, value);
                }
            }
        }
    }

    /**
     * 拷贝对象属性(只拷贝指定字段)
     *
     * @param srcObject
     * @param desObject
     * @param includesArray
     *            要拷贝的字段
     * @throws Exception
     */
    public static void copyPropertiesInclude(Object srcObject,
                                             Object desObject, String[] includesArray) throws Exception {
        List<String> includList = null;
        if (includesArray != null && includesArray.length > 0) {
            includList = Arrays.asList(includesArray);// 构造列表对象
        } else {
            // A null or empty include list copies nothing.
            return;
        }
        Method[] methods = srcObject.getClass().getDeclaredMethods();// 获取源对象方法
        Method[] desMethods = desObject.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {// 遍历源对象所有方法,获取get方法
            Method m = methods[i];
            String methodName = m.getName();
            if (methodName.contains("get")) {
                // A method named exactly "get" leaves an empty suffix, and the substring(0, 1)
                // below throws.
                String property = methodName.substring(3);// 属性名称
                // 首字母转成小写
                property = property.substring(0, 1).toLowerCase()
                        + property.substring(1);
                // Only the first letter is lower-cased here, so getUserName matches "userName".
                // Unlike the exclude variant, getId gets no special treatment.
                if (includList == null || !includList.contains(property)) {// 该字段没有被包含
                    continue;
                }

                // 从目标对象中获取对应属性的set方法
                Method desMethod = findMethodByName(desMethods, "set"
                        + methodName.substring(3));
                if (desMethod != null) {// 如果找到该方法,则调用
                    Object value = m.invoke(srcObject);
                    if (value == null
                            || (value instanceof Collection<?> && ((Collection)value).size()<=0)) {
                        continue;//不赋值
                    }
                    desMethod.invoke(desObject, value);
                }
            }
        }
    }

    /**
     * 根据方法名找到合适的方法
     *
     * @param methods
     * @param name
     * @return
     */
    public static Method findMethodByName(Method[] methods, String name) {
        // Linear scan that returns the first method with exactly this name, whatever its
        // parameters, or null when none matches.
        for (int j = 0; j < methods.length; j++) {
            if (methods[j].getName().equals(name)) {
                return methods[j];
            }
        }
        return null;
    }
}
