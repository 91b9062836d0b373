/*
 * Holds the app's mutable state in one object: account and device ids, network and package for two
 * SIMs, call and SMS sync positions, balance, data-package period and limit, promotion lists and
 * top-up choices. Nearly every member is a plain getter or setter. refreshStatus is the one method
 * with logic: it resolves the prepaid flag from packageInfo first, then from the network package
 * AppPreferences stores when the package is custom, and otherwise from a PackageDao lookup by
 * package id. Fields are package-private, so classes in com.peltelix can change them without the
 * setters.
 */
package com.peltelix;

import android.content.Context;

import com.peltelix.charge.promotion.Promotion;
import com.peltelix.database.AdsConfig;
import com.peltelix.database.PackageDao;
import com.peltelix.database.PackageInfo2;
import com.peltelix.database.Package3g;
import com.peltelix.promotion.PromotionItem;
import com.peltelix.screen.contact.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class AppState
{
  String accountId;
  boolean firstTime;
  AdsConfig adsConfig;
  Package3g dataPackage = null;
  /**
   * While this is non-null, refreshStatus returns its prepaid flag before it looks at
   * packageCustom or the database, so an attached package overrides both other sources.
   */
  PackageInfo2 packageInfo = null;
  boolean showAfterSms;
  boolean synced = false;
  boolean dirty = false;
  boolean offline;
  String network;
  String packageName;
  int packageId;
  int historySync;
  int lastSyncedCallId;
  int lastSyncedSmsId;
  float balance;
  String balanceText;
  boolean showAfterCall;
  boolean warnBeforeCall;
  String subInfo;
  String description;
  /**
   * refreshStatus overwrites this only when it finds a package. A lookup that finds nothing leaves
   * the earlier value in place and returns it.
   */
  int prepaidFlag;
  /**
   * The middle sync ids are tracked apart from lastSyncedCallId and lastSyncedSmsId; no method
   * here copies one pair into the other.
   */
  int middleSyncCallId;
  int middleSyncSmsId;
  int dataPeriodDays;
  long dataPeriodEnd;
  /**
   * Kept in megabytes only. getDataLimitBytes derives the byte count on each call, so there is no
   * second field to keep in step.
   */
  int dataLimitMb;
  long overVolumeWarnedPeriod;
  long nearVolumeWarnedPeriod;
  boolean canSync = true;
 
  int attempts = 0;
 
  int retryCount;
  int adCount = 0;
  boolean ready;
  long startReportTime;
  long endTime;
  List<ContactInfo> topupContacts;
  boolean packageCustom;
  boolean serviceScanned = false;
  int dataPackageId;
  long lastUpdateTime = 0;
  String token;
  boolean dualSim;
  boolean paid;
  String receiptCode;
  String recentFunction1;
  String recentFunction2;
  String deviceId;
  /**
   * Independent of packageInfo: refreshStatus neither reads nor writes it, and getPackageInfo
   * returns the other field.
   */
  PackageInfo2 packageInfo2 = null;
  float averageSpent = 0;
  PromotionItem promotion;
  String network2;
  int packageId2;
  String packageName2;
  int dataCheckInterval;
  long dataPeriodStart;
  String subtitle;
  String headline;
  String note;
  String label;
  String hint;
  String summary;
  /**
   * Both promotion lists start null and are created on first read by getPromotions and
   * getPromotions2.
   */
  List<Promotion> items;
  List<Promotion> selectedItems;
  String extra;
  int prepaidFlag2;
  
  public AdsConfig getAdsConfig()
  {
    return adsConfig;
  }
  
  public void setAdsConfig(AdsConfig adsConfig)
  {
    this.adsConfig = adsConfig;
  }
  
  public int getDataPackageId()
  {
    return dataPackageId;
  }
  
  public void setDataPackageId(int dataPackageId)
  {
    this.dataPackageId = dataPackageId;
  }
  
  public String getAccountId()
  {
    return accountId;
  }
  
  public void setAccountId(String accountId)
  {
    this.accountId = accountId;
  }
  
  public String getNetwork()
  {
    return network;
  }
  
  public void setNetwork(String network)
  {
    this.network = network;
  }
  
  public int getPackageId()
  {
    return packageId;
  }
  
  /**
   * Changing the id does not clear packageInfo, so refreshStatus keeps answering from the attached
   * package until packageInfo is set to null.
   */
  public void setPackageId(int packageId)
  {
    this.packageId = packageId;
  }
  
  public String getPackageName()
  {
    return packageName;
  }
  
  public void setPackageName(String packageName)
  {
    this.packageName = packageName;
  }
  
  public PackageInfo2 getPackageInfo()
  {
    return packageInfo;
  }
  
  /**
   * refreshStatus also writes this slot, through the controller's app state, with whatever the
   * custom-package or database path returns, null included.
   */
  public void setPackageInfo(PackageInfo2 packageInfo)
  {
    this.packageInfo = packageInfo;
  }
  
  public int getHistorySync()
  {
    return historySync;
  }
  
  public void setHistorySync(int historySync)
  {
    this.historySync = historySync;
  }
  
  public int getLastSyncedCallId()
  {
    return lastSyncedCallId;
  }
  
  public void setLastSyncedCallId(int lastSyncedCallId)
  {
    this.lastSyncedCallId = lastSyncedCallId;
  }
  
  public int getLastSyncedSmsId()
  {
    return lastSyncedSmsId;
  }
  
  public void setLastSyncedSmsId(int lastSyncedSmsId)
  {
    this.lastSyncedSmsId = lastSyncedSmsId;
  }
  
  public float getBalance()
  {
    return balance;
  }
  
  /**
   * balance and balanceText are stored separately, and neither setter updates the other. A caller
   * that changes one has to set both for them to match.
   */
  public void setBalance(float balance)
  {
    this.balance = balance;
  }
  
  public String getBalanceText()
  {
    return balanceText;
  }
  
  public void setBalanceText(String balanceText)
  {
    this.balanceText = balanceText;
  }
  
  public boolean isShowAfterCall()
  {
    return showAfterCall;
  }
  
  public void setShowAfterCall(boolean showAfterCall)
  {
    this.showAfterCall = showAfterCall;
  }
  
  public boolean isFirstTime()
  {
    return firstTime;
  }
  
  public void setFirstTime(boolean firstTime)
  {
    this.firstTime = firstTime;
  }
  
  public String getSubInfo()
  {
    return subInfo;
  }
  
  public void setSubInfo(String subInfo)
  {
    this.subInfo = subInfo;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  /**
   * Returns the value last stored by setPrepaidFlag or refreshStatus; it does no lookup of its
   * own.
   */
  public int getPrepaidFlag()
  {
    return prepaidFlag;
  }
  
  public void setPrepaidFlag(int prepaidFlag)
  {
    this.prepaidFlag = prepaidFlag;
  }
  
  public int getMiddleSyncCallId()
  {
    return middleSyncCallId;
  }
  
  public void setMiddleSyncCallId(int middleSyncCallId)
  {
    this.middleSyncCallId = middleSyncCallId;
  }
  
  public int getMiddleSyncSmsId()
  {
    return middleSyncSmsId;
  }
  
  public void setMiddleSyncSmsId(int middleSyncSmsId)
  {
    this.middleSyncSmsId = middleSyncSmsId;
  }
  


    // Resolves the prepaid flag from the attached package, the stored network package or the package database
    public int refreshStatus(Context context)
    {
    
    // An attached package short-circuits every lookup: its flag is copied into prepaidFlag, and
    // the whole object is saved on each call, even when the flag is unchanged.
    if (packageInfo != null) {
      prepaidFlag = packageInfo.getPrepaidFlag();
      // Saves this object, not the controller's app state, so the two can differ when they are
      // separate instances.
      AppPreferences.saveAppState(context, this);
      return prepaidFlag;
    }
    // While the package is custom, the database is skipped and the stored network package is used. Neither
    // prepaidFlag nor the saved state changes on this path.
    if (packageCustom)
    {
      PackageInfo2 info = AppPreferences.getNetworkPackage(context);
      // The stored package is written into the controller's app state even when it is null, so a
      // missing stored package clears any package set there.
      ApplicationController.getInstance().getAppState().setPackageInfo(info);
      if (info != null) {
        return info.getPrepaidFlag();
      }
      // With no stored package the result is 1, whatever prepaidFlag holds.
      return 1;
    }
    // The DAO is opened for this one lookup and closed right after it, so no database handle stays
    // open between calls.
    PackageDao dao = new PackageDao(context);
    dao.open();
    // Looks up by the package id the app state holds now, so that id must be set before this
    // runs.
    PackageInfo2 info = dao.findById(ApplicationController.getInstance().getAppState().getPackageId());
    // The result, null included, replaces the package in the controller state. When that state is
    // this object, a hit makes later calls take the first branch: say package 7 is found with flag
    // 0, then packageInfo is set and the next call returns 0 from it without touching the
    // database.
    ApplicationController.getInstance().getAppState().setPackageInfo(info);
    dao.close();
    if (info != null)
    {
      // Same update and save as the first branch, reached only when the database had a row for the
      // id.
      prepaidFlag = info.getPrepaidFlag();
      AppPreferences.saveAppState(context, this);
      return prepaidFlag;
    }
    // On a miss prepaidFlag keeps its earlier value and nothing is saved, so a caller cannot tell
    // a miss from a hit that returned the same flag.
    return prepaidFlag;
  }
  
  public boolean isWarnBeforeCall()
  {
    return warnBeforeCall;
  }
  
  public void setWarnBeforeCall(boolean warnBeforeCall)
  {
    this.warnBeforeCall = warnBeforeCall;
  }
  
  public boolean isShowAfterSms()
  {
    return showAfterSms;
  }
  
  public void setShowAfterSms(boolean showAfterSms)
  {
    this.showAfterSms = showAfterSms;
  }
  
  public void setPromotion(PromotionItem promotion)
  {
    this.promotion = promotion;
  }
  
  public float getAverageSpent()
  {
    return averageSpent;
  }
  
  public void setAverageSpent(float averageSpent)
  {
    this.averageSpent = averageSpent;
  }
  
  public String getNetwork2()
  {
    return network2;
  }
  
  public void setNetwork2(String network2)
  {
    this.network2 = network2;
  }
  
  public int getPackageId2()
  {
    return packageId2;
  }
  
  public void setPackageId2(int packageId2)
  {
    this.packageId2 = packageId2;
  }
  
  public String getPackageName2()
  {
    return packageName2;
  }
  
  public void setPackageName2(String packageName2)
  {
    this.packageName2 = packageName2;
  }
  
  public PackageInfo2 getPackageInfo2()
  {
    return packageInfo2;
  }
  
  public void setPackageInfo2(PackageInfo2 packageInfo2)
  {
    this.packageInfo2 = packageInfo2;
  }
  
  public int getRetryCount()
  {
    return retryCount;
  }
  
  public void setRetryCount(int retryCount)
  {
    this.retryCount = retryCount;
  }
  
  public String getToken()
  {
    return token;
  }
  
  public void setToken(String token)
  {
    this.token = token;
  }
  
  public boolean isDualSim()
  {
    return dualSim;
  }
  
  public void setDualSim(boolean dualSim)
  {
    this.dualSim = dualSim;
  }
  
  public boolean getPaid()
  {
    return paid;
  }
  
  public void setPaid(boolean paid)
  {
    this.paid = paid;
  }
  
  /**
   * Separate from prepaidFlag; refreshStatus never sets it.
   */
  public int getPrepaidFlag2()
  {
    return prepaidFlag2;
  }
  
  public void setPrepaidFlag2(int prepaidFlag2)
  {
    this.prepaidFlag2 = prepaidFlag2;
  }
  
  public boolean getSynced()
  {
    return synced;
  }
  
  public void setSynced(boolean synced)
  {
    this.synced = synced;
  }
  
  boolean validated = false;
  
  public boolean getValidated()
  {
    return validated;
  }
  
  public void setValidated(boolean validated)
  {
    this.validated = validated;
  }
  
  public int getAttempts()
  {
    return attempts;
  }
  
  public void setAttempts(int attempts)
  {
    this.attempts = attempts;
  }
  
  public boolean getDirty()
  {
    return dirty;
  }
  
  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }
  
  public String getSubtitle()
  {
    return subtitle;
  }
  
  public void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }
  
  public void setHeadline(String headline)
  {
    this.headline = headline;
  }
  
  public void setNote(String note)
  {
    this.note = note;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }
  
  public void setHint(String hint)
  {
    this.hint = hint;
  }
  
  public void setSummary(String summary)
  {
    this.summary = summary;
  }
  
  public void setAdCount(int adCount)
  {
    this.adCount = adCount;
  }
  
  /**
   * Never returns null: a missing list is replaced by a new empty ArrayList stored in items, so
   * additions to the result are kept. After setPromotions(null), the next call makes a fresh empty
   * list.
   */
  public List<Promotion> getPromotions()
  {
    if (items == null) {
      items = new ArrayList<>();
    }
    return items;
  }
  
  /**
   * Keeps the caller's list object itself, so later changes to that list show through
   * getPromotions.
   */
  public void setPromotions(List<Promotion> items)
  {
    this.items = items;
  }
  
  /**
   * Same rule as getPromotions: never null, and the new empty list is kept, so additions to the result
   * are stored here.
   */
  public List<Promotion> getPromotions2()
  {
    if (selectedItems == null) {
      selectedItems = new ArrayList<>();
    }
    return selectedItems;
  }
  
  /**
   * As with setPromotions, the list is kept by reference and null is allowed; getPromotions2 then
   * replaces a null with an empty list.
   */
  public void setPromotions2(List<Promotion> selectedItems)
  {
    this.selectedItems = selectedItems;
  }
  
  public boolean isPackageCustom()
  {
    return packageCustom;
  }
  
  /**
   * Read by refreshStatus only when packageInfo is null; with a package attached, this flag has no
   * effect there.
   */
  public void setPackageCustom(boolean packageCustom)
  {
    this.packageCustom = packageCustom;
  }
  
  public boolean getOffline()
  {
    return offline;
  }
  
  public void setOffline(boolean offline)
  {
    this.offline = offline;
  }
  
  public boolean isServiceScanned()
  {
    return serviceScanned;
  }
  
  public void setServiceScanned(boolean serviceScanned)
  {
    this.serviceScanned = serviceScanned;
  }
  
  public String getReceiptCode()
  {
    return receiptCode;
  }
  
  public void setReceiptCode(String receiptCode)
  {
    this.receiptCode = receiptCode;
  }
  
  public String getRecentFunction1()
  {
    return recentFunction1;
  }
  
  public void setRecentFunction1(String recentFunction1)
  {
    this.recentFunction1 = recentFunction1;
  }
  
  public String getRecentFunction2()
  {
    return recentFunction2;
  }
  
  public void setRecentFunction2(String recentFunction2)
  {
    this.recentFunction2 = recentFunction2;
  }
  
  /**
   * Keeps exactly one step of history. With recentFunction1 "A", pushRecentFunction("B") leaves
   * recentFunction2 "A" and recentFunction1 "B"; a second push drops "A".
   */
  public void pushRecentFunction(String result)
  {
    recentFunction2 = recentFunction1;
    recentFunction1 = result;
  }
  
  public long getLastUpdateTime()
  {
    return lastUpdateTime;
  }
  
  public void setLastUpdateTime(long lastUpdateTime)
  {
    this.lastUpdateTime = lastUpdateTime;
  }
  
  /**
   * Unlike the promotion lists, this has no empty default: it returns null until setTopupContacts
   * stores a list.
   */
  public List<ContactInfo> getTopupContacts()
  {
    return topupContacts;
  }
  
  public void setTopupContacts(List<ContactInfo> topupContacts)
  {
    this.topupContacts = topupContacts;
  }
  
  public long getStartReportTime()
  {
    return startReportTime;
  }
  
  public void setStartReportTime(long startReportTime)
  {
    this.startReportTime = startReportTime;
  }
  
  public void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }
  
  public void setExtra(String extra)
  {
    this.extra = extra;
  }
  
  public boolean getReady()
  {
    return ready;
  }
  
  public void setReady(boolean ready)
  {
    this.ready = ready;
  }
  
  public Package3g getDataPackage()
  {
    return dataPackage;
  }
  
  public void setDataPackage(Package3g dataPackage)
  {
    this.dataPackage = dataPackage;
  }
  
  public int getDataCheckInterval()
  {
    return dataCheckInterval;
  }
  
  public void setDataCheckInterval(int dataCheckInterval)
  {
    this.dataCheckInterval = dataCheckInterval;
  }
  
  public long getDataPeriodStart()
  {
    return dataPeriodStart;
  }
  
  public void setDataPeriodStart(long dataPeriodStart)
  {
    this.dataPeriodStart = dataPeriodStart;
  }
  
  public String getDeviceId()
  {
    return deviceId;
  }
  
  public void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }
  
  public int getDataPeriodDays()
  {
    return dataPeriodDays;
  }
  
  public void setDataPeriodDays(int dataPeriodDays)
  {
    this.dataPeriodDays = dataPeriodDays;
  }
  
  public long getDataPeriodEnd()
  {
    return dataPeriodEnd;
  }
  
  public void setDataPeriodEnd(long dataPeriodEnd)
  {
    this.dataPeriodEnd = dataPeriodEnd;
  }
  
  public int getDataLimitMb()
  {
    return dataLimitMb;
  }
  
  /**
   * Converts megabytes to bytes in long arithmetic, because 1024L widens the value before the
   * multiply. 500 MB gives 524,288,000, and 4096 MB gives 4,294,967,296 where int arithmetic would
   * overflow. A negative limit gives a negative byte count.
   */
  public long getDataLimitBytes()
  {
    return dataLimitMb * 1024L * 1024;
  }
  
  public void setDataLimitMb(int dataLimitMb)
  {
    this.dataLimitMb = dataLimitMb;
  }
  
  public long getOverVolumeWarnedPeriod()
  {
    return overVolumeWarnedPeriod;
  }
  
  public void setOverVolumeWarnedPeriod(long overVolumeWarnedPeriod)
  {
    this.overVolumeWarnedPeriod = overVolumeWarnedPeriod;
  }
  
  public long getNearVolumeWarnedPeriod()
  {
    return nearVolumeWarnedPeriod;
  }
  
  public void setNearVolumeWarnedPeriod(long nearVolumeWarnedPeriod)
  {
    this.nearVolumeWarnedPeriod = nearVolumeWarnedPeriod;
  }
  
  public boolean getCanSync()
  {
    return canSync;
  }
  
  /**
   * Builds a one-line summary: network, package name and prepaid flag joined by hyphens, then the
   * last and middle sync ids as call/SMS pairs, then the prepaid flag and the package id.
   */
  @Override
  public String toString()
  {
    return network + "-" + packageName + "-" + prepaidFlag + " lastsyn: " + lastSyncedCallId + "/" + lastSyncedSmsId + " middlesyn: " + middleSyncCallId + "/" + middleSyncSmsId + " isPrepaid " + prepaidFlag
    

      + "packageId " + packageId;
  }

  // The values below are stored by AppPreferences like the ones above; no other member holds them.

  boolean checkDualSim;
  String dataPackageName;
  String dataPackageNetwork;
  int dataPackageId2;
  String dataPackageName2;
  boolean balanceCheckScheduled;
  boolean autoCheckBalance;
  int balanceCheckTime;
  boolean hideIntro;
  String historySortType;
  String ussdTopup;
  String smsTopupBank;
  String smsTopupAmount;
  String smsTopupAccount;
  String smsTopupNumber;
  boolean packageCustom2;
  String province;
  int guideIndex;
  long appFirstTime;
  long lastTopupTime;
  String defaultTopupType;
  boolean guideClosed;
  int usageStatus;

  public boolean isCheckDualSim()
  {
    return checkDualSim;
  }

  public void setCheckDualSim(boolean checkDualSim)
  {
    this.checkDualSim = checkDualSim;
  }

  /** The data (3G) package's name; its id is dataPackageId. */
  public String getDataPackageName()
  {
    return dataPackageName;
  }

  public void setDataPackageName(String dataPackageName)
  {
    this.dataPackageName = dataPackageName;
  }

  public String getDataPackageNetwork()
  {
    return dataPackageNetwork;
  }

  public void setDataPackageNetwork(String dataPackageNetwork)
  {
    this.dataPackageNetwork = dataPackageNetwork;
  }

  public int getDataPackageId2()
  {
    return dataPackageId2;
  }

  public void setDataPackageId2(int dataPackageId2)
  {
    this.dataPackageId2 = dataPackageId2;
  }

  public String getDataPackageName2()
  {
    return dataPackageName2;
  }

  public void setDataPackageName2(String dataPackageName2)
  {
    this.dataPackageName2 = dataPackageName2;
  }

  public boolean isBalanceCheckScheduled()
  {
    return balanceCheckScheduled;
  }

  public void setBalanceCheckScheduled(boolean balanceCheckScheduled)
  {
    this.balanceCheckScheduled = balanceCheckScheduled;
  }

  public boolean isAutoCheckBalance()
  {
    return autoCheckBalance;
  }

  public void setAutoCheckBalance(boolean autoCheckBalance)
  {
    this.autoCheckBalance = autoCheckBalance;
  }

  /** Minutes after midnight of the daily balance check. */
  public int getBalanceCheckTime()
  {
    return balanceCheckTime;
  }

  public void setBalanceCheckTime(int balanceCheckTime)
  {
    this.balanceCheckTime = balanceCheckTime;
  }

  public boolean isHideIntro()
  {
    return hideIntro;
  }

  public void setHideIntro(boolean hideIntro)
  {
    this.hideIntro = hideIntro;
  }

  public String getHistorySortType()
  {
    return historySortType;
  }

  public void setHistorySortType(String historySortType)
  {
    this.historySortType = historySortType;
  }

  public void setUssdTopup(String ussdTopup)
  {
    this.ussdTopup = ussdTopup;
  }

  public void setSmsTopupBank(String smsTopupBank)
  {
    this.smsTopupBank = smsTopupBank;
  }

  public void setSmsTopupAmount(String smsTopupAmount)
  {
    this.smsTopupAmount = smsTopupAmount;
  }

  public void setSmsTopupAccount(String smsTopupAccount)
  {
    this.smsTopupAccount = smsTopupAccount;
  }

  public void setSmsTopupNumber(String smsTopupNumber)
  {
    this.smsTopupNumber = smsTopupNumber;
  }

  /** SIM 2 uses a custom package; packageCustom says the same of SIM 1. */
  public boolean isPackageCustom2()
  {
    return packageCustom2;
  }

  public void setPackageCustom2(boolean packageCustom2)
  {
    this.packageCustom2 = packageCustom2;
  }

  public String getProvince()
  {
    return province;
  }

  public void setProvince(String province)
  {
    this.province = province;
  }

  public void setGuideIndex(int guideIndex)
  {
    this.guideIndex = guideIndex;
  }

  public long getAppFirstTime()
  {
    return appFirstTime;
  }

  public void setAppFirstTime(long appFirstTime)
  {
    this.appFirstTime = appFirstTime;
  }

  public void setLastTopupTime(long lastTopupTime)
  {
    this.lastTopupTime = lastTopupTime;
  }

  /** The top-up type chosen last, offered first next time. */
  public void setDefaultTopupType(String defaultTopupType)
  {
    this.defaultTopupType = defaultTopupType;
  }

  /** The smart-link guide was closed (AppPreferences key closeLabankey). */
  public boolean isGuideClosed()
  {
    return guideClosed;
  }

  public void setGuideClosed(boolean guideClosed)
  {
    this.guideClosed = guideClosed;
  }

  public int getUsageStatus()
  {
    return usageStatus;
  }
}
