/*
 * Stores subscribed web apps as WebApp rows in the main database session through WebAppDao, behind
 * a lazily created shared instance. Rows are inserted from WebAppInfo objects together with a
 * category key. getSubscribedIds turns the stored rows into the set of app ids that the list
 * screen checks. The loaded flag is kept only in memory.
 */
package com.z28j.feel.webapp;

import com.z28j.common.DatabaseManager;
import com.z28j.db.dao.WebApp;
import com.z28j.db.dao.WebAppDao;
import com.z28j.gson.model.WebAppInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WebAppSubscriptionManager {


  public static WebAppSubscriptionManager instance;

  public static WebAppSubscriptionManager getInstance() {
    if (instance == null) {
      instance = new WebAppSubscriptionManager();
    }
    return instance;
  }

  public void updateApp(WebApp app) {
    DatabaseManager.getMainSession().getWebAppDao().update(app);
  }

  /**
   * Maps the WebAppInfo fields into a new row with a null primary key and key as its category. Any
   * exception is caught and ignored, so the caller carries on either way.
   */
  public void insertApp(String key, WebAppInfo info) {
    try {
      WebApp app = new WebApp(null, info.id, key/*category*/, info.name, info.url,
          info.iconurl, info.bgcolor, info.iconcolor, info.iconpadding);
      DatabaseManager.getMainSession().getWebAppDao().insert(app);
    } catch (Throwable e) {
    }
  }

  private boolean loaded = false;

  /**
   * Clears the table, then inserts the given rows in one transaction.
   */
  public void replaceAll(List<WebApp> apps) {
    DatabaseManager.getMainSession().getWebAppDao().deleteAll();
    DatabaseManager.getMainSession().getWebAppDao().insertInTx(apps);
  }

  public void setLoaded(boolean value) {
    loaded = value;
  }

  /**
   * Rows without a wid are skipped, and repeated ids collapse into one set entry.
   */
  public Set<String> getSubscribedIds() {
    List<WebApp> apps = DatabaseManager.getMainSession().getWebAppDao().queryBuilder().list();
    Set<String> result = new HashSet<String>();
    for (WebApp app : apps) {
      if (app.getWid() != null) {
        result.add(app.getWid());
      }
    }
    return result;
  }

  public List<WebApp> getAllApps() {
    return  DatabaseManager.getMainSession().getWebAppDao()
        .queryBuilder().orderAsc(WebAppDao.Properties.Id).list();
  }

  /**
   * Deletes every row whose category matches the LIKE pattern recomend_%.
   */
  public void removeRecommended() {
    List<WebApp> apps =  DatabaseManager.getMainSession().getWebAppDao().queryBuilder()
        .where(WebAppDao.Properties.Category.like("recomend_%"))
        .list();
    DatabaseManager.getMainSession().getWebAppDao().deleteInTx(apps);
  }

  public boolean isLoaded() {
    return loaded;
  }

}
