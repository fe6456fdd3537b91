package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import android.content.Context;
import android.widget.Toast;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;

import com.periodtracker.calendarforgirls.menstrualcalendar.healths.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every user profile is kept as one JSON array string under the preference key
 * "EXTRA_LIST_ACCOUNT_USERS". Each method below reads the whole list, changes it and writes all of
 * it back.
 */
public class AccountStore {
    // Các key của từng trường trong chuỗi JSON lưu danh sách tài khoản
    private static final String NAME_KEY = "name";
    /**
     * saveAccounts and loadAccounts share these keys. loadAccounts requires every one of them, so
     * renaming a key makes lists saved earlier fail to parse.
     */
    private static final String AVATAR_KEY = "avatar";
    private static final String BIRTHDAY_KEY = "birthday";
    private static final String HEIGHT_CM_KEY = "heightInCm";
    private static final String HEIGHT_FEET_KEY = "heightInFeet";
    private static final String WEIGHT_KG_KEY = "weightInKg";
    private static final String WEIGHT_LBS_KEY = "weightInLbs";
    private static final String PERIOD_KEY = "period";
    private static final String CYCLE_KEY = "cycle";
    private static final String START_DATE_KEY = "start_date";
    private static final String ACTIVE_KEY = "active";

    private static final String TAG = AccountStore.class.getSimpleName();

    /**
     * Hàm loadAccounts() dùng để đọc danh sách tài khoản từ PrefsManager và trả về dưới dạng List<ItemAccount>.
     * @return List<ItemAccount>. Trả về một danh sách chứa thông tin của các tài khoản. Nếu không có dữ liệu được lưu, danh sách sẽ trống.
     */
    public static List<ItemAccount> loadAccounts() {
        // Khởi tạo một danh sách trống để chứa các tài khoản.
        List<ItemAccount> accounts = new ArrayList<>();

        // Lấy chuỗi dữ liệu lưu trữ dưới dạng chuỗi JSON từ PrefsManager.
        String rawData = PrefsManager.getInstance().getString(AppConstants.EXTRA_LIST_ACCOUNT_USERS, null);
// Nếu không có dữ liệu, trả về một danh sách trống.
        if (rawData != null) {
            // A JSONException at any element stops the loop. Accounts parsed before it are still
            // returned, and that element and all after it are dropped. The next save then
            // overwrites the stored text with this shorter list.
            try {
                // Chuyển đổi chuỗi JSON thành một mảng JSONArray.
                JSONArray array = new JSONArray(rawData);
                // Duyệt qua từng phần tử trong mảng để lấy các trường dữ liệu.
                for (int i = 0; i < array.length(); i++) {
                    // Với mỗi tài khoản, lấy dữ liệu của từng trường.
                    JSONObject object = array.getJSONObject(i);
                    // A field that was null when saved comes back as the text "null", not as null.
                    String name = object.getString(NAME_KEY);
                    String avatar = object.getString(AVATAR_KEY);
                    String birthDay = object.getString(BIRTHDAY_KEY);
                    String heightCm = object.getString(HEIGHT_CM_KEY);
                    String heightFeet = object.getString(HEIGHT_FEET_KEY);
                    String weightKg = object.getString(WEIGHT_KG_KEY);
                    String weightLbs = object.getString(WEIGHT_LBS_KEY);
                    // saveAccounts writes period, cycle, start_date and active as quoted strings.
                    // org.json's getInt, getLong and getBoolean convert such strings, e.g. "28" to
                    // 28 and "true" to true.
                    int period = object.getInt(PERIOD_KEY);
                    int cycle = object.getInt(CYCLE_KEY);
                    long startDate = object.getLong(START_DATE_KEY);
                    boolean active = object.getBoolean(ACTIVE_KEY);
                    // Tạo đối tượng ItemAccount từ dữ liệu lấy được và thêm vào danh sách.
                    ItemAccount model = new ItemAccount();
                    model.name = name;
                    model.avatar = avatar;
                    model.birthday = birthDay;
                    model.heightInCm = heightCm;
                    model.heightInFeet = heightFeet;
                    model.weightInKg = weightKg;
                    model.weightInLbs = weightLbs;
                    model.period = period;
                    model.cycle = cycle;
                    model.startDate = startDate;
                    model.active = active;
                    accounts.add(model);
                }
            } catch (JSONException e) {
                // Bắt và in lỗi nếu có vấn đề xảy ra trong quá trình phân tích JSON.
                e.printStackTrace();
            }
        }
        // The list is empty when the key was never written, and also after an empty list was saved
        // as "[]".
        return accounts;
    }

    /**
     * Hàm saveAccounts() được sử dụng để lưu một danh sách các đối tượng ItemAccount vào PrefsManager dưới dạng một chuỗi JSON.
     */
    public static void saveAccounts(List<ItemAccount> accounts) {
        // Sử dụng StringBuilder để xây dựng chuỗi JSON.
        StringBuilder builder = new StringBuilder();
        // Mở dấu ngoặc vuông "[" bắt đầu mảng JSON.
        builder.append("[");
// Duyệt qua từng phần tử trong danh sách tài khoản.
        for (int i = 0; i < accounts.size(); i++) {
            // Lấy từng đối tượng ItemAccount từ danh sách.
            ItemAccount currentAccount = accounts.get(i);
            // Mở dấu ngoặc nhọn "{" bắt đầu đối tượng JSON.
            builder.append("{");
            // Thêm từng trường dữ liệu vào chuỗi JSON.
            builder.append("\"" + NAME_KEY + "\":" + JSONObject.quote(String.valueOf(currentAccount.name)));
            builder.append(",");
            // String.valueOf turns a null field into the text "null" before quoting.
            // JSONObject.quote escapes quotes, backslashes and control characters, so any text
            // keeps the array valid.
            builder.append("\"" + AVATAR_KEY + "\":" + JSONObject.quote(String.valueOf(currentAccount.avatar)));
            builder.append(",");
            builder.append("\"" + BIRTHDAY_KEY + "\":" + JSONObject.quote(String.valueOf(currentAccount.birthday)));
            builder.append(",");
            builder.append("\"" + HEIGHT_CM_KEY + "\":" + JSONObject.quote(String.valueOf(currentAccount.heightInCm)));
            builder.append(",");
            builder.append("\"" + HEIGHT_FEET_KEY + "\":" + JSONObject.quote(String.valueOf(currentAccount.heightInFeet)));
            builder.append(",");
            builder.append("\"" + WEIGHT_KG_KEY + "\":" + JSONObject.quote(String.valueOf(currentAccount.weightInKg)));
            builder.append(",");
            builder.append("\"" + WEIGHT_LBS_KEY + "\":" + JSONObject.quote(String.valueOf(currentAccount.weightInLbs)));
            builder.append(",");
            // Numbers and the boolean are wrapped in quotes. loadAccounts depends on org.json
            // converting them back, so both sides must change together.
            builder.append("\"" + PERIOD_KEY + "\":\"" + currentAccount.period + "\"");
            builder.append(",");
            builder.append("\"" + CYCLE_KEY + "\":\"" + currentAccount.cycle + "\"");
            builder.append(",");
            builder.append("\"" + START_DATE_KEY + "\":\"" + currentAccount.startDate + "\"");
            builder.append(",");
            builder.append("\"" + ACTIVE_KEY + "\":\"" + currentAccount.active + "\"");
            // Đóng đối tượng JSON với dấu "}".
            builder.append("}");
            // Nếu không phải phần tử cuối cùng, thêm dấu phẩy "," để ngăn cách các đối tượng.
            if (i < accounts.size() - 1) {
                builder.append(",");
            }
        }
        // Đóng mảng JSON với dấu "]".
        builder.append("]");
        // Lưu chuỗi JSON đã tạo vào PrefsManager với key "EXTRA_LIST_ACCOUNT_USERS".
        PrefsManager.getInstance().setString(AppConstants.EXTRA_LIST_ACCOUNT_USERS, builder.toString());
    }

    /**
     * Hàm replaceActiveAccount() sẽ thay thế tài khoản "active" (active = true) bằng một tài khoản mới.
     */
    public static void replaceActiveAccount(ItemAccount aModel) {
        // Tạo một danh sách mới để chứa các tài khoản sau khi thay thế tài khoản "active".
        ArrayList<ItemAccount> accounts = new ArrayList<>();
        // Duyệt qua danh sách tài khoản hiện tại.
        for (ItemAccount account : loadAccounts()) {
            // Kiểm tra nếu tài khoản không phải là "active", thêm tài khoản vào danh sách mới.
            if (!account.active) {
                // List order is kept. Every active account is replaced, so with two active entries
                // aModel appears twice. With none, aModel is not stored at all.
                accounts.add(account);
            } else {
                // Nếu là "active", thay thế tài khoản này bằng aModel.
                accounts.add(aModel);
            }
        }

        // Lưu lại danh sách tài khoản đã được thay thế.
        AccountStore.saveAccounts(accounts);
    }

    /**
     * Hàm getActiveAccount() được sử dụng để lấy tài khoản người dùng đang hoạt động (tài khoản có thuộc tính active được đặt thành true).
     */
    public static ItemAccount getActiveAccount() {
        //Hàm sử dụng một vòng lặp for-each để lặp qua từng phần tử trong danh sách tài khoản đã tải, gọi phương thức loadAccounts()
        for (ItemAccount account: loadAccounts()) {
            //Khi tìm thấy tài khoản có thuộc tính active là true, đối tượng ItemAccount tương ứng sẽ được trả về.
            if (account.active) {
                // The first active account in stored order wins. Null also results when nothing is
                // stored or the first entry fails to parse.
                return account;
            }
        }
        //nếu không có tài khoản nào có active = true thì sẽ trả về null
        return null;
    }

    /**
     * Hàm logAccounts() được sử dụng để ghi lại thông tin của tất cả các tài khoản vào log (nếu enableDebug là true).
     */
    public static void logAccounts(boolean enableDebug) {
        // The list is read only when logging is enabled.
        if (enableDebug) {
            // Load toàn bộ tài khoản từ bộ nhớ.
            List<ItemAccount> accounts = AccountStore.loadAccounts();
            Logger.debug(TAG, "SIZE ACCOUNTS=" + accounts.size());
            // In thông tin về số lượng tài khoản và từng phần tử trong danh sách.
            for (int i = 0; i < accounts.size(); i++) {
                // In thông tin của từng tài khoản.
                Logger.debug(TAG, "User " + i + "  *** " + accounts.get(i).toString());
            }
        }
    }

    /**
     * Hàm removeActiveAccount() được sử dụng để loại bỏ tài khoản người dùng đang hoạt động khỏi danh sách tài khoản đã lưu.
     */
    public static void removeActiveAccount() {
        // Tạo một danh sách mới chứa tất cả các tài khoản từ bộ nhớ.
        List<ItemAccount> accounts = AccountStore.loadAccounts();
        // Scanning from the end removes only the last active account, and any earlier active
        // entries stay. The list is saved even when no account was active.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).active) {
                accounts.remove(i);
                break;
            }
        }
        // Lưu lại danh sách tài khoản đã cập nhật.
        AccountStore.saveAccounts(accounts);
    }

    /**
     * Hàm createDefaultAccount() được sử dụng để tạo và lưu một tài khoản mới, mặc định có tên "Default user" và đánh dấu là hoạt động (active).
     */
    public static ItemAccount createDefaultAccount() {
        // Lấy số thứ tự người dùng mặc định tiếp theo, nếu chưa có thì bắt đầu từ 0.
        int numberDefaultUser = PrefsManager.getInstance().getInt(AppConstants.EXTRA_NUMBER_OF_DEFAULT_USER, -1) + 1;
        // The counter is stored before the account and is never lowered, so names are not reused
        // after accounts are removed. The first call gives -1 + 1 = 0 and the name "Default user";
        // the next gives 1 and "Default user 1".
        PrefsManager.getInstance().setInt(AppConstants.EXTRA_NUMBER_OF_DEFAULT_USER, numberDefaultUser);
        // Tạo một tài khoản mới với tên là "Default user".
        ItemAccount defaultAccount = new ItemAccount();
        defaultAccount.name = numberDefaultUser > 0 ? "Default user " + numberDefaultUser : "Default user";
        // The new account ends up as the only active one, since every account kept below is set
        // inactive.
        defaultAccount.active = true;
        // Tải danh sách tài khoản hiện tại.
        List<ItemAccount> accountList = AccountStore.loadAccounts();
        // Loại bỏ các tài khoản cũ không hợp lệ.
        for (int i = accountList.size() - 1; i >= 0; i--) {
            ItemAccount accountCurrent = accountList.get(i);
            // An account is kept only with period 1..12 and cycle 20..80, both inclusive. For
            // example, period 5 with cycle 28 stays, while cycle 19 or 81 is dropped. Iterating
            // from the end means remove(i) does not shift entries that are still to be visited.
            if (!(accountCurrent.period >= 1 && accountCurrent.period <= 12 && accountCurrent.cycle >= 20 && accountCurrent.cycle <= 80)) {
                accountList.remove(i);
            } else {
                //Nếu không, đánh dấu tài khoản hiện tại là không hoạt động.
                accountCurrent.active = false;
            }
        }
        // Thêm tài khoản mặc định vào danh sách.
        accountList.add(defaultAccount);
        // Lưu lại danh sách tài khoản đã cập nhật.
        AccountStore.saveAccounts(accountList);
        // Trả về tài khoản mặc định vừa tạo.
        return defaultAccount;
    }

    /**
     * Hàm deactivateAllAccounts() được sử dụng để đặt trạng thái active của tất cả các tài khoản người dùng thành false.
     */
    public static void deactivateAllAccounts() {
        // Tải danh sách tài khoản hiện tại.
        List<ItemAccount> accountList = AccountStore.loadAccounts();
        // Đặt trạng thái "active" của tất cả tài khoản thành false.
        Iterator<ItemAccount> iterator = accountList.iterator();
        while (iterator.hasNext()) {
            iterator.next().active = false;
        }
        // Lưu lại danh sách tài khoản đã cập nhật.
        AccountStore.saveAccounts(accountList);
    }

    /**
     * Hàm showCreateAccountError() được sử dụng để hiển thị một thông báo lỗi cho người dùng khi tạo tài khoản mới không thành công.
     */
    public static void showCreateAccountError(Context activity) {
        // Lấy thông báo lỗi từ tài nguyên chuỗi (strings.xml).
        String message = activity.getString(R.string.create_account_user_error);
        // Tạo và hiển thị một Toast với thông báo lỗi, thời gian hiển thị dài (LENGTH_LONG).
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

    }
}
