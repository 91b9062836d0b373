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
  
  public AdsConfig getWallet()
  {
    return adConfig;
  }
  
  public void setWallet(AdsConfig wallet)
  {
    adConfig = wallet;
  }
  
  public int getVersion()
  {
    return version;
  }
  
  public void setVersion(int version)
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
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String name)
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
  
  public String getCode()
  {
    return code;
  }
  
  public void setCode(String code)
  {
    this.code = code;
  }
  
  public PackageInfo2 getPrepaidInfo()
  {
    return prepaidInfo;
  }
  
  public void setPrepaidInfo(PackageInfo2 prepaidInfo)
  {
    this.prepaidInfo = prepaidInfo;
  }
  
  public int getQuota()
  {
    return quota;
  }
  
  public void setQuota(int quota)
  {
    this.quota = quota;
  }
  
  public int getLastSyncStart()
  {
    return lastSyncStart;
  }
  
  public void setLastSyncStart(int lastSyncStart)
  {
    this.lastSyncStart = lastSyncStart;
  }
  
  public int getLastSyncEnd()
  {
    return lastSyncEnd;
  }
  
  public void setLastSyncEnd(int lastSyncEnd)
  {
    this.lastSyncEnd = lastSyncEnd;
  }
  
  public float getRate()
  {
    return rate;
  }
  
  public void setRate(float rate)
  {
    this.rate = rate;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public boolean getEnabled()
  {
    return enabled;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public boolean getActive()
  {
    return active;
  }
  
  public void setActive(boolean active)
  {
    this.active = active;
  }
  
  public String getRemark()
  {
    return remark;
  }
  
  public void setRemark(String remark)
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
  
  public int getMiddleSyncStart()
  {
    return middleSyncStart;
  }
  
  public void setMiddleSyncStart(int middleSyncStart)
  {
    this.middleSyncStart = middleSyncStart;
  }
  
  public int getMiddleSyncEnd()
  {
    return middleSyncEnd;
  }
  
  public void setMiddleSyncEnd(int middleSyncEnd)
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
      ApplicationController.getInstance().getAppState().setPrepaidInfo(info);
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
    ApplicationController.getInstance().getAppState().setPrepaidInfo(info);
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
  
  public boolean getSyncEnabled()
  {
    return syncEnabled;
  }
  
  public void setSyncEnabled(boolean syncEnabled)
  {
    this.syncEnabled = syncEnabled;
  }
  
  public boolean getPendingSync()
  {
    return pendingSync;
  }
  
  public void setPendingSync(boolean pendingSync)
  {
    this.pendingSync = pendingSync;
  }
  
  public void setPromotion(PromotionItem item)
  {
    promotion = item;
  }
  
  public float getRatio()
  {
    return ratio;
  }
  
  public void setRatio(float ratio)
  {
    this.ratio = ratio;
  }
  
  public String getReference()
  {
    return reference;
  }
  
  public void setReference(String reference)
  {
    this.reference = reference;
  }
  
  public int getErrorCode()
  {
    return errorCode;
  }
  
  public void setErrorCode(int errorCode)
  {
    this.errorCode = errorCode;
  }
  
  public String getMessage()
  {
    return message;
  }
  
  public void setMessage(String message)
  {
    this.message = message;
  }
  
  public PackageInfo2 getPendingPrepaid()
  {
    return pendingPrepaid;
  }
  
  public void setPendingPrepaid(PackageInfo2 packageInfo)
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
  
  public boolean getExempt()
  {
    return exempt;
  }
  
  public void setExempt(boolean exempt)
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
  
  public int getSequence()
  {
    return sequence;
  }
  
  public void setSequence(int sequence)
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
  public List<Promotion> getItems()
  {
    if (items == null) {
      items = new ArrayList<>();
    }
    return items;
  }
  
  public void setItems(List<Promotion> items)
  {
    this.items = items;
  }
  
  /**
   * Same rule as getItems: never null, and the new empty list is kept, so additions to the result
   * are stored here.
   */
  public List<Promotion> getSelectedItems()
  {
    if (selectedItems == null) {
      selectedItems = new ArrayList<>();
    }
    return selectedItems;
  }
  
  public void setSelectedItems(List<Promotion> items)
  {
    selectedItems = items;
  }
  
  public boolean getLocked()
  {
    return locked;
  }
  
  public void setLocked(boolean locked)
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
  
  public boolean getUpgraded()
  {
    return upgraded;
  }
  
  public void setUpgraded(boolean upgraded)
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
  
  public String getOrderNo()
  {
    return orderNo;
  }
  
  public void setOrderNo(String orderNo)
  {
    this.orderNo = orderNo;
  }
  
  public String getPreviousOrderNo()
  {
    return previousOrderNo;
  }
  
  public void setPreviousOrderNo(String previousOrderNo)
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
  
  public List<ContactInfo> getContacts()
  {
    return contacts;
  }
  
  public void setContacts(List<ContactInfo> contacts)
  {
    this.contacts = contacts;
  }
  
  public long getStartTime()
  {
    return startTime;
  }
  
  public void setStartTime(long startTime)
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
  
  public Package3g getDetail()
  {
    return detail;
  }
  
  public void setDetail(Package3g detail)
  {
    this.detail = detail;
  }
  
  public int getSortOrder()
  {
    return sortOrder;
  }
  
  public void setSortOrder(int sortOrder)
  {
    this.sortOrder = sortOrder;
  }
  
  public long getTimestamp()
  {
    return timestamp;
  }
  
  public void setTimestamp(long timestamp)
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
  
  public int getSyncCount()
  {
    return syncCount;
  }
  
  public void setSyncCount(int syncCount)
  {
    this.syncCount = syncCount;
  }
  
  public long getDataUsage()
  {
    return dataUsage;
  }
  
  public void setDataUsage(long dataUsage)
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
  
  public long getBytesDownloaded()
  {
    return bytesDownloaded;
  }
  
  public void setBytesDownloaded(long bytesDownloaded)
  {
    this.bytesDownloaded = bytesDownloaded;
  }
  
  public long getBytesUploaded()
  {
    return bytesUploaded;
  }
  
  public void setBytesUploaded(long bytesUploaded)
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
  public boolean isGuideShown()
  {
    return guideShown;
  }

  public void setGuideShown(boolean guideShown)
  {
    this.guideShown = guideShown;
  }

  public int getUsageStatus()
  {
    return usageStatus;
  }
}
