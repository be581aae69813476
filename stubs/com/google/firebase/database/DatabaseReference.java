// Stand-in for the Firebase Realtime Database SDK: a location in the database.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    private static long lastPushId;

    DatabaseReference(String path) {
        super(path, null, null, null);
    }

    /** A child with a new key; keys sort (as strings) in creation order. Nothing is written. */
    public DatabaseReference push() {
        long id;
        synchronized (DatabaseReference.class) {
            id = lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        }
        String digits = Long.toString(id, 36);
        return new DatabaseReference(path + "/-" + "000000000000".substring(digits.length()) + digits);
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
