/*
 * Keeps a process-wide registry from route path to an ItemViewBinder class and its data class.
 * registerUiKit builds a class name from the host, creates an instance of it by reflection and
 * calls its map(); entries are added through the static map(). getItemViewBinder builds a binder
 * for a registered path from the activity and an optional page name, and getItemDateType returns
 * that path's data class. Both return null when the activity is null or the path is unknown.
 */
package com.dratavia.gtuikit;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dratavia.gtuikit.utils.GtKitUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import me.drakeet.multitype.ItemViewBinder;

public class GtKit {

  private static final String TAG = "GTKit";

  /**
   * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile GtKit instance;

  // id与item_view类型的映射
  private static Map<String, Mapping> mappings = new HashMap<>();

  protected boolean hasInitMap = false;

  private void initIfNeed() {
    hasInitMap = true;
  }

  public static GtKit getInstance() {
    if (instance == null) {
      synchronized (GtKit.class) {
        if (instance == null) {
          instance = new GtKit();
        }
      }
    }
    return instance;
  }

  /**
   * 注册ui
   * @param host ui注册的主体
   */
  public void registerUiKit(String host) {

    String path = GtKitUtils.generateClassPath(host);
    try {
      Class<?> uiKitClass = Class.forName(path);
      // Needs a public no-arg constructor; lookup or creation failures are only printed.
      IGtUikit instance = (IGtUikit) uiKitClass.newInstance();
      instance.map();

    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      e.printStackTrace();
    }

  }

  /**
   * 获取viewHolder
   *
   * @param path 路由地址
   * @param <T>  ItemViewBinder的子类
   * @return ItemViewBinder的子类
   */
  public <T extends ItemViewBinder> T getItemViewBinder(Activity activity, String path, String pageName) {

    initIfNeed();

    if (activity == null) {
      return null;
    }

    T itemViewBinder = null;

    // The lookup lowercases path, so only entries stored in lowercase match.
    if (match(path)) {
      Class<?> clazz = mappings.get(path.toLowerCase()).getBinderClazz();
      try {
        Constructor<?> longCon;

        // 是否传入了页面名称
        if (TextUtils.isEmpty(pageName)) {
          longCon = clazz.getConstructor(Activity.class);
          itemViewBinder = (T) longCon.newInstance(activity);
        } else {
          longCon = clazz.getConstructor(Activity.class, String.class);
          itemViewBinder = (T) longCon.newInstance(activity, pageName);
        }

      } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
        e.printStackTrace();
      }
    } else {
      Log.d(TAG, "can not find the specific itemType");
    }

    return itemViewBinder;
  }


  public Class getItemDateType(Activity activity, String path) {

    initIfNeed();

    if (activity == null) {
      return null;
    }

    if (match(path)) {

      return mappings.get(path.toLowerCase()).getDataClazz();

    } else {
      Log.d(TAG, "can not find the specific itemType");
    }

    return null;
  }

  private static boolean match(String path) {

    if (mappings.containsKey(path.toLowerCase())) {
      return true;
    }
    return false;
  }


  /**
   * Stores path unchanged and replaces any earlier entry for it.
   */
  public static void map(String path, Class binderClazz, Class dataClazz) {
    mappings.put(path, new Mapping(binderClazz, dataClazz));
  }

}
