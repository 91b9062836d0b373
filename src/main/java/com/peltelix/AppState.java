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

/**
 * Mutable holder for account, package, sync, order and promotion state. Only refreshStatus reaches
 * storage; every other member reads or writes one field.
 */
public class AppState
{
  String accountId;
  boolean active;
  AdsConfig adConfig;
  Package3g detail = null;
  PackageInfo2 prepaidInfo = null;
  boolean pendingSync;
  boolean synced = false;
  boolean dirty = false;
  boolean offline;
  String name;
  String code;
  int packageId;
  int quota;
  int lastSyncStart;
  int lastSyncEnd;
  float rate;
  String title;
  boolean enabled;
  boolean syncEnabled;
  String remark;
  String description;
  int prepaidFlag;
  int middleSyncStart;
  int middleSyncEnd;
  int syncCount;
  long dataUsage;
  int dataLimitMb;
  long bytesDownloaded;
  long bytesUploaded;
  boolean canSync = true;
 
  int attempts = 0;
 
  int retryCount;
  int adCount = 0;
  boolean ready;
  long startTime;
  long endTime;
  List<ContactInfo> contacts;
  boolean locked;
  boolean upgraded = false;
  int version;
  long lastUpdateTime = 0;
  String token;
  boolean exempt;
  boolean paid;
  String receiptCode;
  String orderNo;
  String previousOrderNo;
  String deviceId;
  PackageInfo2 pendingPrepaid = null;
  float ratio = 0;
  PromotionItem promotion;
  String reference;
  int errorCode;
  String message;
  int sortOrder;
  long timestamp;
  String subtitle;
  String headline;
  String note;
  String label;
  String hint;
  String summary;
  List<Promotion> items;
  List<Promotion> selectedItems;
  String extra;
  int sequence;
  
  public AdsConfig getAdsConfig()
  {
    return adConfig;
  }
  
  public void setAdsConfig(AdsConfig wallet)
  {
    adConfig = wallet;
  }
  
  public int getDataPackageId()
  {
    return version;
  }
  
  public void setDataPackageId(int version)
  {
    this.version = version;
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
    return name;
  }
  
  public void setNetwork(String name)
  {
    this.name = name;
  }
  
  public int getPackageId()
  {
    return packageId;
  }
  
  public void setPackageId(int packageId)
  {
    this.packageId = packageId;
  }
  
  public String getPackageName()
  {
    return code;
  }
  
  public void setPackageName(String code)
  {
    this.code = code;
  }
  
  public PackageInfo2 getPackageInfo()
  {
    return prepaidInfo;
  }
  
  public void setPackageInfo(PackageInfo2 prepaidInfo)
  {
    this.prepaidInfo = prepaidInfo;
  }
  
  public int getHistorySync()
  {
    return quota;
  }
  
  public void setHistorySync(int quota)
  {
    this.quota = quota;
  }
  
  public int getLastSyncedCallId()
  {
    return lastSyncStart;
  }
  
  public void setLastSyncedCallId(int lastSyncStart)
  {
    this.lastSyncStart = lastSyncStart;
  }
  
  public int getLastSyncedSmsId()
  {
    return lastSyncEnd;
  }
  
  public void setLastSyncedSmsId(int lastSyncEnd)
  {
    this.lastSyncEnd = lastSyncEnd;
  }
  
  public float getBalance()
  {
    return rate;
  }
  
  public void setBalance(float rate)
  {
    this.rate = rate;
  }
  
  public String getBalanceText()
  {
    return title;
  }
  
  public void setBalanceText(String title)
  {
    this.title = title;
  }
  
  public boolean isShowAfterCall()
  {
    return enabled;
  }
  
  public void setShowAfterCall(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public boolean isFirstTime()
  {
    return active;
  }
  
  public void setFirstTime(boolean active)
  {
    this.active = active;
  }
  
  public String getSubInfo()
  {
    return remark;
  }
  
  public void setSubInfo(String remark)
  {
    this.remark = remark;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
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
    return middleSyncStart;
  }
  
  public void setMiddleSyncCallId(int middleSyncStart)
  {
    this.middleSyncStart = middleSyncStart;
  }
  
  public int getMiddleSyncSmsId()
  {
    return middleSyncEnd;
  }
  
  public void setMiddleSyncSmsId(int middleSyncEnd)
  {
    this.middleSyncEnd = middleSyncEnd;
  }
  


    // Resolves the prepaid flag from the attached package, the stored network package or the package database
    public int refreshStatus(Context context)
    {
    
    // An attached package wins outright: its flag is copied in and the whole state is saved before
    // returning.
    if (prepaidInfo != null) {
      prepaidFlag = prepaidInfo.getPrepaidFlag();
      AppPreferences.saveAppState(context, this);
      return prepaidFlag;
    }
    // While locked, the database is skipped and the stored network package is used. Neither
    // prepaidFlag nor the saved state changes on this path.
    if (locked)
    {
      PackageInfo2 info = AppPreferences.getNetworkPackage(context);
      // The network state gets the stored package even when it is null, so any package it held
      // before is cleared.
      ApplicationController.getInstance().getAppState().setPackageInfo(info);
      if (info != null) {
        return info.getPrepaidFlag();
      }
      // With no stored package the result is 1, whatever prepaidFlag currently holds.
      return 1;
    }
    PackageDao dao = new PackageDao(context);
    dao.open();
    // Looks up by the package id the app state holds now, so that id must be set before this
    // runs.
    PackageInfo2 info = dao.findById(ApplicationController.getInstance().getAppState().getPackageId());
    // This runs before the null check, so a database miss also clears the network state's package.
    ApplicationController.getInstance().getAppState().setPackageInfo(info);
    dao.close();
    if (info != null)
    {
      prepaidFlag = info.getPrepaidFlag();
      AppPreferences.saveAppState(context, this);
      return prepaidFlag;
    }
    // On a database miss the last known flag is returned unchanged and nothing is saved.
    return prepaidFlag;
  }
  
  public boolean isWarnBeforeCall()
  {
    return syncEnabled;
  }
  
  public void setWarnBeforeCall(boolean syncEnabled)
  {
    this.syncEnabled = syncEnabled;
  }
  
  public boolean isShowAfterSms()
  {
    return pendingSync;
  }
  
  public void setShowAfterSms(boolean pendingSync)
  {
    this.pendingSync = pendingSync;
  }
  
  public void setPromotion(PromotionItem item)
  {
    promotion = item;
  }
  
  public float getAverageSpent()
  {
    return ratio;
  }
  
  public void setAverageSpent(float ratio)
  {
    this.ratio = ratio;
  }
  
  public String getNetwork2()
  {
    return reference;
  }
  
  public void setNetwork2(String reference)
  {
    this.reference = reference;
  }
  
  public int getPackageId2()
  {
    return errorCode;
  }
  
  public void setPackageId2(int errorCode)
  {
    this.errorCode = errorCode;
  }
  
  public String getPackageName2()
  {
    return message;
  }
  
  public void setPackageName2(String message)
  {
    this.message = message;
  }
  
  public PackageInfo2 getPackageInfo2()
  {
    return pendingPrepaid;
  }
  
  public void setPackageInfo2(PackageInfo2 packageInfo)
  {
    pendingPrepaid = packageInfo;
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
    return exempt;
  }
  
  public void setDualSim(boolean exempt)
  {
    this.exempt = exempt;
  }
  
  public boolean getPaid()
  {
    return paid;
  }
  
  public void setPaid(boolean paid)
  {
    this.paid = paid;
  }
  
  public int getPrepaidFlag2()
  {
    return sequence;
  }
  
  public void setPrepaidFlag2(int sequence)
  {
    this.sequence = sequence;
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
   * Never returns null. A missing list is replaced by an empty one that is kept, so items added to
   * the result stay in this state. After setItems(null) the next call starts again from empty.
   */
  public List<Promotion> getPromotions()
  {
    if (items == null) {
      items = new ArrayList<>();
    }
    return items;
  }
  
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
  
  public void setPromotions2(List<Promotion> items)
  {
    selectedItems = items;
  }
  
  public boolean isPackageCustom()
  {
    return locked;
  }
  
  public void setPackageCustom(boolean locked)
  {
    this.locked = locked;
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
    return upgraded;
  }
  
  public void setServiceScanned(boolean upgraded)
  {
    this.upgraded = upgraded;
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
    return orderNo;
  }
  
  public void setRecentFunction1(String orderNo)
  {
    this.orderNo = orderNo;
  }
  
  public String getRecentFunction2()
  {
    return previousOrderNo;
  }
  
  public void setRecentFunction2(String previousOrderNo)
  {
    this.previousOrderNo = previousOrderNo;
  }
  
  /**
   * Keeps exactly one step of history. With orderNo "A", shiftOrderNo("B") leaves previousOrderNo
   * "A" and orderNo "B"; a second shift drops "A".
   */
  public void shiftOrderNo(String result)
  {
    previousOrderNo = orderNo;
    orderNo = result;
  }
  
  public long getLastUpdateTime()
  {
    return lastUpdateTime;
  }
  
  public void setLastUpdateTime(long lastUpdateTime)
  {
    this.lastUpdateTime = lastUpdateTime;
  }
  
  public List<ContactInfo> getTopupContacts()
  {
    return contacts;
  }
  
  public void setTopupContacts(List<ContactInfo> contacts)
  {
    this.contacts = contacts;
  }
  
  public long getStartReportTime()
  {
    return startTime;
  }
  
  public void setStartReportTime(long startTime)
  {
    this.startTime = startTime;
  }
  
  public void setEndTime(long end)
  {
    endTime = end;
  }
  
  public void setExtra(String token)
  {
    extra = token;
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
    return detail;
  }
  
  public void setDataPackage(Package3g detail)
  {
    this.detail = detail;
  }
  
  public int getDataCheckInterval()
  {
    return sortOrder;
  }
  
  public void setDataCheckInterval(int sortOrder)
  {
    this.sortOrder = sortOrder;
  }
  
  public long getDataPeriodStart()
  {
    return timestamp;
  }
  
  public void setDataPeriodStart(long timestamp)
  {
    this.timestamp = timestamp;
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
    return syncCount;
  }
  
  public void setDataPeriodDays(int syncCount)
  {
    this.syncCount = syncCount;
  }
  
  public long getDataPeriodEnd()
  {
    return dataUsage;
  }
  
  public void setDataPeriodEnd(long dataUsage)
  {
    this.dataUsage = dataUsage;
  }
  
  public int getDataLimitMb()
  {
    return dataLimitMb;
  }
  
  /**
   * Converts with binary units in int arithmetic, for example 5 MB gives 5 * 1024 * 1024 =
   * 5,242,880 bytes.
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
    return bytesDownloaded;
  }
  
  public void setOverVolumeWarnedPeriod(long bytesDownloaded)
  {
    this.bytesDownloaded = bytesDownloaded;
  }
  
  public long getNearVolumeWarnedPeriod()
  {
    return bytesUploaded;
  }
  
  public void setNearVolumeWarnedPeriod(long bytesUploaded)
  {
    this.bytesUploaded = bytesUploaded;
  }
  
  public boolean getCanSync()
  {
    return canSync;
  }
  
  @Override
  public String toString()
  {
    // Debug text only; prepaidFlag appears both in the dash group and under the isPrepaid label.
    return name + "-" + code + "-" + prepaidFlag + " lastsyn: " + lastSyncStart + "/" + lastSyncEnd + " middlesyn: " + middleSyncStart + "/" + middleSyncEnd + " isPrepaid " + prepaidFlag
    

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
  boolean guideShown;
  int usageStatus;

  public boolean isCheckDualSim()
  {
    return checkDualSim;
  }

  public void setCheckDualSim(boolean checkDualSim)
  {
    this.checkDualSim = checkDualSim;
  }

  /** The data (3G) package's name; its id is version. */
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

  /** SIM 2 uses a custom package; locked says the same of SIM 1. */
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
    return guideShown;
  }

  public void setGuideClosed(boolean guideShown)
  {
    this.guideShown = guideShown;
  }

  public int getUsageStatus()
  {
    return usageStatus;
  }
}
