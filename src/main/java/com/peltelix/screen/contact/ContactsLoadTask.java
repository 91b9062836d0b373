/*
 * Loads the device's phone contacts on a background thread and turns those whose numbers still use
 * an old prefix form into selectable groups, delivered to a callback on the main thread.
 * doInBackground reads every phone row, parseContact validates each number for region VN and sorts
 * it into either an old-form entry to offer or a new-form entry already converted, and
 * groupContacts drops old-form entries whose new number already exists on the same raw contact.
 * Groups whose matching rule has expired are marked required and placed before optional ones, each
 * part sorted by name. The rules list must be supplied; without it the callback receives null.
 */
package com.peltelix.screen.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.peltelix.database.model.ChoiceOption;
import com.peltelix.database.model.OptionGroup;
import com.peltelix.database.model.TimedToken;
import com.peltelix.helper.ComparatorFactory;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsLoadTask extends AsyncTask<Void, String, ArrayList<OptionGroup>> {
    private static final String TAG = "f";
    private ContactsCallback callback;
    private PhoneNumberUtil phoneUtil;
    private ContentResolver resolver;
    /**
     * Prefix rules, matched in list order against the digits-only old number; null makes the task
     * return null.
     */
    private ArrayList<TimedToken> rules;
    private Pattern nonDigitPattern;
    private Pattern oldPrefixPattern;
    private Pattern newPrefixPattern;
    /**
     * Load start in seconds, set once per run and passed to every rule's isExpired so all rows are
     * judged against the same moment.
     */
    private long startTime;

    public ContactsLoadTask(PhoneNumberUtil phoneUtil, ContentResolver resolver, ArrayList<TimedToken> rules, ContactsCallback callback) {
        this.phoneUtil = phoneUtil;
        this.resolver = resolver;
        this.callback = callback;
        this.rules = rules;
        // Patterns are compiled once and reused for every row; the prefix alternatives are each
        // anchored with ^, so they only match at the start of the formatted number.
        nonDigitPattern = Pattern.compile("[^0-9]");
        oldPrefixPattern = Pattern.compile("^012|^016|^0199|^0186|^0188");
        newPrefixPattern = Pattern.compile("^03|^05|^07|^081|^082|^083|^084|^085");
    }

    @Override
    protected ArrayList<OptionGroup> doInBackground(Void... voids) {
        Log.d(TAG, "[] begin");
        // Without rules no contact can be classified, so the task ends early and the callback
        // receives null rather than a list.
        if (rules == null) return null;
        startTime = System.currentTimeMillis() / 1000;

        long getNumberTimes = System.currentTimeMillis();
        Cursor phones = null;
        // Starts as an empty list so a failing query or loop still delivers an empty list, not
        // null.
        ArrayList<OptionGroup> result = new ArrayList<OptionGroup>();
        try {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            // No selection or sort order is given: every phone row of every contact is read, and a
            // contact with several numbers yields several rows.
            phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            ArrayList<ChoiceOption> normalContacts = new ArrayList<ChoiceOption>();
            ArrayList<ChoiceOption> convertedContacts = new ArrayList<ChoiceOption>();
            if (phones != null) {
                while (phones.moveToNext()) {
                    ChoiceOption phone = parseContact(phoneUtil, phones);
                    if (phone == null) {
                        continue;
                    }
                    if (phone.isAlreadyConverted()) {
                        convertedContacts.add(phone);
                    } else {
                        normalContacts.add(phone);
                    }
                }
            }
            // Grouping runs only after all rows are read, because dropping an old-form entry needs
            // the complete set of new-form entries.
            result = groupContacts(normalContacts, convertedContacts);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Closing in finally releases the cursor even when the loop throws.
            if (phones != null) {
                try {
                    phones.close();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
        Log.d(TAG, "[] get all take : " + (System.currentTimeMillis() - getNumberTimes));
        return result;
    }

    /**
     * Runs on the main thread through onPostExecute and hands the list, which may be null or
     * empty, to the callback if one was given.
     */
    protected void deliverResult(ArrayList<OptionGroup> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onContactsLoaded(result);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<OptionGroup> result) {
        deliverResult(result);
    }


    /**
     * Returns the first rule whose prefix starts the number, so with overlapping prefixes the
     * earlier rule wins; null when none match or the list is empty.
     */
    private TimedToken findRule(String number) {
        if (rules == null || rules.isEmpty()) {
            return null;
        }
        for (TimedToken timedToken : rules) {
            if (number.startsWith(timedToken.getPrefix())) {
                return timedToken;
            }
        }
        return null;
    }

    /**
     * Returns null to skip the row when the number is empty, not valid for VN, matches neither
     * prefix form, or leaves no new number after conversion. Any exception also yields null instead
     * of aborting the whole load.
     */
    private ChoiceOption parseContact(PhoneNumberUtil phoneUtil, Cursor phones) {
        String raw = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        ChoiceOption result = null;
        try {
            Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(raw, "VN");
            if (phoneNumberProto == null || !phoneUtil.isValidNumberForRegion(phoneNumberProto, "VN")) {
                Log.d(TAG, "getContact inValid: " + raw);
                return null;
            }
            // The prefix patterns are tested against this national-format string, not against the
            // raw cursor value.
            String formatted = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            // The old-prefix test runs first; only a number that fails it is tested against the
            // new-prefix form.
            String converted = convertOldPrefix(formatted);
            if (TextUtils.isEmpty(converted)) {
                converted = convertNewPrefix(formatted);
                if (!TextUtils.isEmpty(converted)) {
                    Log.i(TAG, "checkConverted: " + formatted + " - " + converted);
                    // New-form entries keep only the digits and the raw contact id, the two fields
                    // isConverted compares.
                    result = new ChoiceOption();
                    result.setNewRaw(converted);
                    result.setAlreadyConverted(true);
                    result.setRawContactId(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID)));
                    return result;
                }
                return null;
            }

            // The rule is looked up on the digits-only old number, so rule prefixes must be plain
            // digits to match.
            TimedToken rule = findRule(converted);
            result = new ChoiceOption();
            result.setRaw(raw);
            result.setOldNumber(converted);
            // convertNumberPrefix is expected to fill the new number on result; if it stays empty
            // the row is skipped.
            ConvertContactManager.convertNumberPrefix(result, raw, converted);
            if (TextUtils.isEmpty(result.getNewNumber())) {
                Log.d(TAG, "getContact convert fail: " + raw);
                return null;
            }
            // Required only when a rule matched and that rule is expired at startTime.
            result.setRequired(rule != null && rule.isExpired(startTime));
            result.setAlreadyConverted(false);
            result.setTitle(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
            // The diacritic-free name is reused as the group's search name and in its hint.
            result.setSearchName(AppUtils.getInstance().removeDiacritics(result.getTitle()));
            result.setId(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
            result.setRawContactId(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID)));

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            Log.d(TAG, "getContact exception: " + raw);
        }
        return result;
    }

    /**
     * For a value starting with an old prefix, returns it with every non-digit removed, e.g. "0123
     * 456 7890" becomes "01234567890"; otherwise, or for null, returns null.
     */
    private String convertOldPrefix(String value) {
        if (value != null) {
            Matcher prefixMatcher = oldPrefixPattern.matcher(value);
            if (prefixMatcher.find()) {
                Matcher matcher = nonDigitPattern.matcher(value);
                return matcher.replaceAll("");
            }
        }
        return null;
    }

    /**
     * Same digit stripping as convertOldPrefix, but gated by the new-prefix pattern instead.
     */
    private String convertNewPrefix(String value) {
        if (value != null) {
            Matcher prefixMatcher = newPrefixPattern.matcher(value);
            if (prefixMatcher.find()) {
                Matcher matcher = nonDigitPattern.matcher(value);
                return matcher.replaceAll("");
            }
        }
        return null;
    }

    private ArrayList<OptionGroup> groupContacts(ArrayList<ChoiceOption> normalContacts, ArrayList<ChoiceOption> convertedContacts) {
        ArrayList<OptionGroup> result = new ArrayList<>();
        // With no old-form entries there is nothing to offer, so the new-form list is never
        // consulted.
        if (normalContacts.isEmpty()) {
            return result;
        }
        ArrayList<OptionGroup> requires = new ArrayList<>();
        ArrayList<OptionGroup> options = new ArrayList<>();
        for (ChoiceOption contact : normalContacts) {

            // Drops a contact when a new-form entry has the same raw contact id and the same
            // new number.
            if (isConverted(contact, convertedContacts)) {
                Log.i(TAG, "phone is converted: " + contact.getNewRaw());
                continue;
            }

            // Each contact gets its own group holding just that one option, labelled with the
            // contact's display name.
            OptionGroup group = new OptionGroup();
            ArrayList<ChoiceOption> children = new ArrayList<>();
            children.add(contact);
            group.setRawContactId(contact.getRawContactId());
            group.setOptions(children);
            group.setLabel(contact.getTitle());
            // Joins search name and old number with a space, e.g. "Minh" and "01234567890" give
            // "Minh 01234567890".
            group.setHint(contact.getSearchName() + " " + contact.getOldNumber());
            group.setSearchName(contact.getSearchName());
            group.setRequired(contact.isRequired());
            if (group.isRequired()) {
                requires.add(group);
            } else {
                options.add(group);
            }
        }

        // Required groups are sorted and added first, then the sorted optional ones, so contacts
        // with an expired rule lead the list.
        Collections.sort(requires, ComparatorFactory.nameComparator());
        result.addAll(requires);
        if (!options.isEmpty()) {
            Collections.sort(options, ComparatorFactory.nameComparator());
            result.addAll(options);
        }
        return result;
    }

    /**
     * True when a new-form entry has the same raw contact id and digits equal to this contact's
     * new number. A null id or number on a stored entry throws inside the loop, and the catch
     * moves on to the next entry rather than ending the check.
     */
    private boolean isConverted(ChoiceOption contact, ArrayList<ChoiceOption> convertedContacts) {
        if (convertedContacts == null || convertedContacts.isEmpty()) {
            return false;
        }
        for (ChoiceOption stored : convertedContacts) {
            try {
                if (stored.getRawContactId().equals(contact.getRawContactId()) && stored.getNewRaw().equals(contact.getNewNumber())) {
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Implemented by the caller and invoked once on the main thread with the grouped result, or
     * null when no rules were given.
     */
    public interface ContactsCallback {
        void onContactsLoaded(ArrayList<OptionGroup> contacts);
    }

}
