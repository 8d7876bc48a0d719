package th.co.peltelor.m_varalite.share;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import th.co.peltelor.m_varalite.bean.passcode.OrganizationInformation;

/**
 * Stores one row per account in the accounts table of AccountDB. readAccount and getAllAccount
 * read columns by index in the order of COLUMNS: 0 accountID, 1 title, 2 serverUrl, 3
 * organizationName, 4 logoUrl, 5 accountName, 6 pin.
 */
public class JCGSQLiteHelper extends SQLiteOpenHelper {
    //database version
    private static final int database_VERSION = 1;
    //database name
    private static final String database_NAME = "AccountDB";
    //accounts table name
    private static final String table_ACCOUNTS = "accounts";

    //accounts table column names
    private static final String account_ID = "accountID";
    private static final String account_TITLE = "title";
    private static final String account_SERVERURL = "serverUrl";
    private static final String account_ORGANIZATIONNAME = "organizationName";
    private static final String account_LOGIURL = "logoUrl";
    private static final String account_NAME = "accountName";
    private static final String account_PIN = "pin";

    //accounts table columns in query order
    private static final String[] COLUMNS = { account_ID, account_TITLE, account_SERVERURL, account_ORGANIZATIONNAME, account_LOGIURL, account_NAME, account_PIN};

    public JCGSQLiteHelper(Context context) {
        // Raising database_VERSION above 1 makes the platform call onUpgrade on an existing
        // database.
        super(context, database_NAME, null, database_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_ACCOUNTS_TABLE =
                "CREATE TABLE " + table_ACCOUNTS + " ( "
                        + account_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + account_TITLE + " TEXT, "
                        + account_SERVERURL + " TEXT,"
                        + account_ORGANIZATIONNAME + " TEXT,"
                        + account_LOGIURL + " TEXT,"
                        + account_NAME + " TEXT,"
                        + account_PIN + " TEXT"
                        + ")";
        sqLiteDatabase.execSQL(CREATE_ACCOUNTS_TABLE);
    }

    /**
     * Any version change drops the accounts table and recreates it empty, so every stored account
     * is lost rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //drop table old
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + table_ACCOUNTS);
        // create fresh tables
        this.onCreate(sqLiteDatabase);
    }

    /**
     * Every call inserts a new row, and nothing here prevents two rows for the same organization.
     * accountID on the object is ignored because the column is AUTOINCREMENT. The database is
     * closed after the insert.
     */
    public void createAccount(OrganizationInformation organizationInformation) {
// 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
// 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
//not insert account id (autoincrement)
        values.put(account_TITLE, organizationInformation.getTitle()); // get title
        values.put(account_SERVERURL, organizationInformation.getServerUrl()); // get server url
        values.put(account_ORGANIZATIONNAME, organizationInformation.getOrganizationName()); // get organization name
        values.put(account_LOGIURL, organizationInformation.getLogoUrl()); // get logo url
        values.put(account_NAME, organizationInformation.getAccountName()); // get account name
        values.put(account_PIN, organizationInformation.getPin()); // get pin
// 3. insert
        db.insert(table_ACCOUNTS, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values
// 4. close
        db.close();
    }
    //get a single account by accountId
    public OrganizationInformation readAccount(int accountID) {
// 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
// 2. build query
        Cursor cursor = db.query(table_ACCOUNTS, // a. table
                COLUMNS, // b. column names
                account_ID + " = ?", // c. selections
                new String[] { String.valueOf(accountID) }, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit
// 3. if we got results get the first one
        OrganizationInformation organizationInformation = null;
        // Returns null when no row has this accountID. accountID is the primary key, so at most
        // one row can match.
        if (cursor != null && cursor.moveToFirst()) {
            organizationInformation = new OrganizationInformation();

            // The indexes follow COLUMNS. accountID is read as text and parsed, which works
            // because the column is INTEGER.
            organizationInformation.setAccountID(Integer.parseInt(cursor.getString(0)));
            organizationInformation.setTitle(cursor.getString(1));
            organizationInformation.setServerUrl(cursor.getString(2));
            organizationInformation.setOrganizationName(cursor.getString(3));
            organizationInformation.setLogoUrl(cursor.getString(4));
            organizationInformation.setAccountName(cursor.getString(5));
            organizationInformation.setPin(cursor.getString(6));
        }
        if (cursor != null) {
            cursor.close();
        }
        return organizationInformation;
    }

    //get all account
    public ArrayList<OrganizationInformation> getAllAccount() {
        ArrayList<OrganizationInformation> organizationList = new ArrayList<>();
// build the query
        String query = "SELECT * FROM " + table_ACCOUNTS;
        // SELECT * returns columns in table order from onCreate, which matches the indexes used
        // below. Only the cursor is closed here, not the database.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
// go over each row, build account and add it to list
        OrganizationInformation organizationInformation = null;
        // An empty table skips the loop and returns an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                organizationInformation = new OrganizationInformation();
                organizationInformation.setAccountID(Integer.parseInt(cursor.getString(0)));
                organizationInformation.setTitle(cursor.getString(1));
                organizationInformation.setServerUrl(cursor.getString(2));
                organizationInformation.setOrganizationName(cursor.getString(3));
                organizationInformation.setLogoUrl(cursor.getString(4));
                organizationInformation.setAccountName(cursor.getString(5));
                organizationInformation.setPin(cursor.getString(6));

// Add account to list
                organizationList.add(organizationInformation);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return organizationList;
    }

    //delete 1 account
    public void deleteAccount(OrganizationInformation organizationInformation) {
        // Only getAccountID() selects the row, and the other fields are ignored. intDelete is 0
        // when no row matched.
        SQLiteDatabase db = this.getWritableDatabase();
        // delete
        int intDelete = db.delete(table_ACCOUNTS, //table name
                account_ID + " = ?",  // selections
                new String[] { String.valueOf(organizationInformation.getAccountID()) }); //selections args
        System.out.println("delete row=["+intDelete+"]["+organizationInformation.getAccountID()+"]");
        // close
        db.close();
    }

    //update pin 1 account
    public void updateAccountPin(OrganizationInformation organizationInformation) {
        // Only the pin column changes, in the row chosen by accountID. intUpdate is 0 when that id
        // does not exist.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues newValues = new ContentValues();
        //new pin to store
        newValues.put(account_PIN, organizationInformation.getPin());
//now update specific row
        int intUpdate = db.update(table_ACCOUNTS, newValues, account_ID + " = ?",
                new String[] { String.valueOf(organizationInformation.getAccountID()) });
        System.out.println("update pin row=[" + intUpdate + "][" + organizationInformation.getAccountID() + "]");
// close
        db.close();
    }
}
