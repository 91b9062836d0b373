/*
 * Writes phone-number changes into the Android contacts provider on a background thread. Every
 * ChoiceOption inside the given groups becomes either an insert of a new mobile number row or an
 * update of an existing phone row, chosen once by insertMode for the whole run. Operations go
 * through ContentResolver.applyBatch in chunks of 100 plus a final remainder. After the run the
 * callback gets position 0 for success or 1 for failure on the main thread.
 */
package com.peltelix.screen.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.peltelix.database.model.ChoiceOption;
import com.peltelix.database.model.OptionGroup;
import com.peltelix.listener.PositionCallback;

import java.util.ArrayList;

public class ContactUpdateTask extends AsyncTask<Void, String, Boolean> {
    private ArrayList<OptionGroup> contacts;
    private PositionCallback callback;
    private ContentResolver resolver;
    private boolean insertMode = false;

    public ContactUpdateTask(ContentResolver resolver, ArrayList<OptionGroup> contacts, boolean insertMode, PositionCallback callback) {
        this.resolver = resolver;
        this.callback = callback;
        this.contacts = contacts;
        this.insertMode = insertMode;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return applyContacts(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    /**
     * A null or empty list counts as success. Otherwise the result is true when the final
     * remainder applies, and falls back to whether any earlier full chunk applied when the
     * remainder fails or there is none. Example: 250 operations flush at 100 and 200, then the
     * last 50 decide the result; with exactly 200 nothing is left over, so success means at least
     * one of the two chunks applied.
     */
    protected Boolean applyContacts(Void... params) {
        boolean result = true;
        if (contacts != null && !contacts.isEmpty()) {
            int count = 0;
            boolean batchApplied = false;
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation operation;
            for (final OptionGroup contact : contacts) {
                if (contact.getOptions() != null) {
                    for (final ChoiceOption c : contact.getOptions()) {
                        if (insertMode) {
                            operation = buildInsertOperation(c);
                        } else {
                            operation = buildUpdateOperation(c);
                        }
                        if (operation != null) {
                            batch.add(operation);
                            count++;

                            // count is reset after every flush, so this fires each time another
                            // 100 operations have piled up.
                            if (count % 100 == 0 && batch.size() > 0) {
                                try {
                                    resolver.applyBatch(ContactsContract.AUTHORITY, batch);
                                    batchApplied = true;
                                    count = 0;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    count = 0;
                                } finally {
                                    batch.clear();
                                }
                            }
                        }
                    }
                }
            }
            if (count > 0 && batch.size() > 0) {
                try {
                    resolver.applyBatch(ContactsContract.AUTHORITY, batch);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = batchApplied;
                }
            } else {
                result = batchApplied;
            }
        }
        return result;
    }

    /**
     * Runs from onPostExecute, so the callback is invoked on the main thread; with no callback
     * nothing is reported.
     */
    protected void notifyResult(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPosition(result ? 0 : 1);
        }
    }

    /**
     * Targets one data row by matching both its own id and its raw contact id, and replaces only
     * the NUMBER column with the option's new raw value; the ids are concatenated into the
     * selection, so no selection arguments are passed.
     */
    private ContentProviderOperation buildUpdateOperation(ChoiceOption c) {
        try {
            final ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, c.getNewRaw());
            String selection = ContactsContract.CommonDataKinds.Phone._ID + " = " + c.getId() + " and " + ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = " + c.getRawContactId();
            return ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(selection, null).withValues(values).build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds a phone row to the option's raw contact, typed as mobile and flagged primary and
     * super-primary so it becomes the default number. A build failure returns null, and
     * applyContacts then skips that option.
     */
    private ContentProviderOperation buildInsertOperation(ChoiceOption c) {
        try {
            final ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, c.getNewRaw());
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, c.getRawContactId());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            values.put(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, 1);
            values.put(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, 1);
            return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
