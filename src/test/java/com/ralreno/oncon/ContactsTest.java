package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.ralreno.oncon.activity.AddContactActivity;
import com.ralreno.oncon.activity.ContactDetailActivity;
import com.ralreno.oncon.activity.DepartmentActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.FriendActivity;
import com.ralreno.oncon.activity.MemberActivity;
import com.ralreno.oncon.activity.MyBusinessActivity;
import com.ralreno.oncon.activity.OrganizationFragmentActivity;
import com.ralreno.oncon.activity.TopContactActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.connections.ConnectionsMainActivity;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.activity.publicaccount.MyPublicAccountListActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccAttentionActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccountListActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccountSearchActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccountSubSearchActivity;
import com.ralreno.oncon.app.contact.customer.CustomerEditActivity;
import com.ralreno.oncon.app.im.ui.ContactSearchActivity;
import com.ralreno.oncon.app.im.ui.IMGroupListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.service.SynService;
import com.ralreno.oncon.widget.IndicatorView;
import com.ralreno.oncon.widget.PublicAccSearchBar;
import com.ralreno.oncon.widget.SearchBar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.CircleDialog;
import unnamed.AppRequestParams;
import unnamed.CheckItem;
import unnamed.CheckListAdapter;
import unnamed.ConnectionsAdapter;
import unnamed.ContactDao;
import unnamed.CustomDialog;
import unnamed.CustomerApi;
import unnamed.CustomerInfo;
import unnamed.CustomerTreeAdapter;
import unnamed.DatabaseHelper;
import unnamed.DepartmentRecord;
import unnamed.DeptNode;
import unnamed.MemberInfo;
import unnamed.PublicAccount;
import unnamed.PublicAccountDao;
import unnamed.ServerConfig;
import unnamed.SyncTaskRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends FlowTest {

    /** Each test from fresh user databases, as a fresh process opens them (the helper keeps them open in a static instance). */
    @Before
    public void freshDatabases() {
        org.robolectric.util.ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    /** Logs in as zhangsan (manager of E100) and lets SynService store the company's contacts. */
    void loginAndSync() throws Exception {
        loginAndSync("zhangsan", "123456");
    }

    /** The contacts tab (CategoryFragment) on its own screen, as the skin button opens it. */
    static Activity contactsTab() {
        return Robolectric.buildActivity(OrganizationFragmentActivity.class).setup().get();
    }

    /** Taps the tab's row with that title and returns what it starts. */
    static Intent openRow(Activity tab, int title) throws Exception {
        tapRow(tab, title);
        return started(tab);
    }

    static void tapRow(Activity tab, int title) {
        ListView list = tab.findViewById(R.id.org_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof String[] && tab.getString(title).equals(((String[]) item)[0])) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + tab.getString(title));
    }

    /** The phone's contacts: Li Si (a user, his number as the phone formats it) and Tom. */
    public static class PhoneContacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : new String[][] {{"Li Si", "138 0000 0002"}, {"Tom", "13999999999"}}) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(projection[i]) ? row[0] : row[1];
                }
                c.addRow(values);
            }
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static Intent started(Activity screen) throws Exception {
        return waitFor(() -> shadowOf(screen).getNextStartedActivity());
    }

    /** The synced company is found by mobile, keyword and department. */
    @Test
    public void syncedContactsAreFoundByMobileKeywordAndDepartment() throws Exception {
        loginAndSync();
        ContactDao dao = new ContactDao(AccountManager.getInstance().getUserId());
        assertEquals("Li Si", dao.findMembersByMobile("13800000002").get(0).name);
        assertEquals("Wang Wu", dao.searchMembersByKeyword("Wang").get(0).name);
        ArrayList<AppRequestParams> research = dao.findMembersByDepartment("E100", "D2");
        assertEquals(Arrays.asList("Li Si", "Zhao Liu"), Arrays.asList(research.get(0).name, research.get(1).name));
        assertEquals("Research", research.get(0).deptname);
    }

    /** A full sync whose answer holds a broken row fails and keeps the stored book. */
    @Test
    public void failedFullSyncKeepsTheBook() throws Exception {
        loginAndSync();
        server.context("/sync_contacts/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] body = "{\"status\":\"0\",\"orgs\":[],\"depts\":[],\"members\":[\"broken\"]}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        String userId = AccountManager.getInstance().getUserId();
        assertFalse(SyncTaskRunner.sync("0", userId));
        assertEquals("Li Si", new ContactDao(userId).findMembersByMobile("13800000002").get(0).name);
    }

    /** A second company with a department of the same id: a department still lists its own members once, under its own name. */
    @Test
    public void sameDepartmentIdInTwoCompaniesKeepsItsOwnMembers() throws Exception {
        loginAndSync();
        String userId = AccountManager.getInstance().getUserId();
        DepartmentRecord sales = new DepartmentRecord();
        sales.deptid = "D2";
        sales.deptname = "Sales";
        sales.enterCode = "E200";
        sales.parentid = "0";
        sales.deptseq = "1";
        Map<String, List<Object>> map = new HashMap<String, List<Object>>();
        map.put("4", Arrays.<Object>asList(sales));
        assertTrue(ContactDao.syncContacts(DatabaseHelper.getInstance().getDatabase(userId), map, "1"));
        ArrayList<AppRequestParams> research = new ContactDao(userId).findMembersByDepartment("E100", "D2");
        assertEquals(2, research.size());
        assertEquals("Research", research.get(1).deptname);
    }

    /** The contacts tab's company lists its departments; a department's members come from the DB; a tap opens the chat; at top level the title button opens the management page. */
    @Test
    public void departmentMembersOpenChatAndManagementPage() throws Exception {
        loginAndSync();
        Intent org = new Intent().putExtra("org_enter_code", "E100").putExtra("org_enter_name", "Ralreno Tech");
        DepartmentActivity company = Robolectric.buildActivity(DepartmentActivity.class, org).setup().get();
        ListView depts = company.findViewById(android.R.id.list);
        assertEquals(3, depts.getAdapter().getCount());
        assertEquals("Research (2)", depts.getAdapter().getItem(1));
        depts.performItemClick(null, 1, 1);
        Intent research = started(company);
        assertEquals("0", research.getStringExtra("parent"));
        MemberActivity screen = Robolectric.buildActivity(MemberActivity.class, research).setup().get();
        ListView list = screen.findViewById(R.id.mem_listview);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent chat = started(screen);
        assertEquals(IMMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000004", chat.getStringExtra("data"));
        screen.findViewById(R.id.common_title_TV_right).performClick();
        Intent manage = started(screen);
        assertEquals(WebViewActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("E100", manage.getStringExtra("manageentercode"));
    }

    /** A department below the top level: the circle room is asked once, kept, and offered to join. */
    @Test
    public void subDepartmentCircleIsQueriedOnceAndOffered() throws Exception {
        loginAndSync();
        MemberActivity screen = Robolectric.buildActivity(MemberActivity.class, department("D2", "D2")).setup().get();
        screen.findViewById(R.id.common_title_TV_right).performClick();
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof CircleDialog ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        screen.findViewById(R.id.common_title_TV_right).performClick();
        assertEquals(1, server.count("query_circles"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog(), screen.getString(R.string.confirm));
        Intent chat = started(screen);
        assertEquals("circle_rd", chat.getStringExtra("data"));
    }

    static Intent department(String deptId, String parent) {
        return new Intent().putExtra("dep_enter_code", "E100").putExtra("dep_dep_id", deptId)
                .putExtra("parent", parent).putExtra("dep_name", "Research");
    }

    MemberInfo liSi() {
        AppRequestParams row = new ContactDao(AccountManager.getInstance().getUserId()).findMembersByMobile("13800000002").get(0);
        MemberInfo m = new MemberInfo();
        m.name = row.name;
        m.sex = row.sex;
        m.position = row.position;
        m.mobile = row.mobile;
        m.mobileHidden = "0";
        m.officePhone = "010-66000002ext12";
        m.email = row.email;
        m.empId = row.empid;
        return m;
    }

    /** The detail screen's own top-contact query is answered before a tap: a late answer would flip the icon back. */
    void awaitOwnTopContactQuery() throws Exception {
        assertNotNull(waitFor(() -> server.count("query_top_contact") == 1 && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(ContactDetailActivity.class.getName())))));
    }

    ContactDetailActivity detailOf(MemberInfo m) {
        AppConfig.CONTACT_AVATAR_URL = server.url() + "/album/";
        AppConfig.NETWORK_QUERY_URL = server.url() + "/network_query";
        return Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("memberToDetail", m)).setup().get();
    }

    /** Profile, server detail rows, album thumbnails, network badge, chat for a user, office dial without the extension. */
    @Test
    public void contactDetailShowsProfileRowsAlbumAndChat() throws Exception {
        loginAndSync();
        ContactDetailActivity screen = detailOf(liSi());
        assertEquals("Li Si", ((TextView) screen.findViewById(R.id.detail_name)).getText().toString());
        View page = screen.findViewById(R.id.content_ll);
        TextView chat = page.findViewById(R.id.per_detail_TV_ChatOrInvite);
        assertNotNull(waitFor(() -> screen.getString(R.string.chat).contentEquals(chat.getText())));
        LinearLayout rows = page.findViewById(R.id.subcontent_ll);
        assertNotNull(waitFor(() -> rows.getChildCount() == 2));
        assertEquals("Research", ((TextView) rows.getChildAt(1).findViewById(R.id.content)).getText().toString());
        assertNotNull(waitFor(() -> page.findViewById(R.id.fc_item_item2).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, page.findViewById(R.id.fc_item_item3).getVisibility());
        assertNotNull(waitFor(() -> screen.findViewById(R.id.network).getVisibility() == View.VISIBLE));
        page.findViewById(R.id.detail_dial_office).performClick();
        assertEquals("tel:010-66000002", started(screen).getData().toString());
        chat.performClick();
        Intent open = started(screen);
        assertEquals(IMMessageListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("13800000002", open.getStringExtra("data"));
        page.findViewById(R.id.person_domain).performClick();
        UI_MyDomainActivity album = Robolectric.buildActivity(UI_MyDomainActivity.class, started(screen)).setup().get();
        assertNotNull(waitFor(() -> ((ViewGroup) album.findViewById(R.id.list)).getChildCount() == 2));
    }

    /** An unregistered number is offered an invite; set then cancel the top contact on the server. */
    @Test
    public void topContactIsSetAndCancelled() throws Exception {
        loginAndSync();
        ContactDetailActivity screen = detailOf(liSi());
        ImageView top = screen.findViewById(R.id.per_detail_add_Top_contact);
        awaitOwnTopContactQuery();
        top.performClick();
        ServerConfig config = new ServerConfig(screen);
        assertNotNull(waitFor(() -> shadowOf(top.getDrawable()).getCreatedFromResId() == R.drawable.contact_cancel));
        assertEquals("1", config.queryTopContact("13800000002").getValue());
        top.performClick();
        assertNotNull(waitFor(() -> "0".equals(config.queryTopContact("13800000002").getValue())));
        MemberInfo stranger = liSi();
        stranger.mobile = "13999999999";
        ContactDetailActivity other = detailOf(stranger);
        TextView invite = other.findViewById(R.id.per_detail_TV_ChatOrInvite);
        assertNotNull(waitFor(() -> other.getString(R.string.invite).contentEquals(invite.getText())));
    }

    /** Public accounts: fetched once, kept 24 h by industry, fetched again when stale. */
    @Test
    public void publicAccountsAreCachedForADay() throws Exception {
        loginAndSync();
        PublicAccountListActivity screen = Robolectric.buildActivity(PublicAccountListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.detail_list);
        assertNotNull(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 1));
        PublicAccountDao dao = new PublicAccountDao(AccountManager.getInstance().getUserId());
        assertEquals("2", dao.findById("P3").categoryId);
        IndicatorView tabs = screen.findViewById(R.id.indicator);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertNotNull(waitFor(() -> list.getAdapter().getCount() == 1 + 1));
        assertEquals("Ralreno Pay", ((PublicAccount) list.getItemAtPosition(0)).name);
        Robolectric.buildActivity(PublicAccountListActivity.class).setup();
        idleFor(500);
        assertEquals(1, server.count("query_public_accounts"));
        PublicAccount stale = dao.findById("P1");
        stale.updTime = "2000-01-01 00:00:00";
        dao.save(stale);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        // the answer, not only the request: till it lands the list still shows the other industry
        assertNotNull(waitFor(() -> server.count("query_public_accounts") == 2 && list.getAdapter().getCount() == 2 + 1));
        list.performItemClick(null, 0, 0);
        assertEquals(PublicAccAttentionActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    /** The sub page returns the keyword (1001) and the server's matches are listed. */
    @Test
    public void publicAccountSearchListsTheServersMatches() throws Exception {
        loginAndSync();
        PublicAccountSearchActivity screen = Robolectric.buildActivity(PublicAccountSearchActivity.class).setup().get();
        Intent sub = waitFor(() -> {
            idleFor(100);
            return shadowOf(screen).getNextStartedActivity();
        });
        assertEquals(PublicAccountSubSearchActivity.class.getName(), sub.getComponent().getClassName());
        PublicAccountSubSearchActivity page = Robolectric.buildActivity(PublicAccountSubSearchActivity.class, sub).setup().get();
        PublicAccSearchBar bar = page.findViewById(R.id.searchBar);
        bar.editText.setText("  ralreno ");
        bar.searchButton.performClick();
        assertEquals(1001, shadowOf(page).getResultCode());
        shadowOf(screen).receiveResult(sub, 1001, shadowOf(page).getResultIntent());
        ListView list = screen.findViewById(R.id.result_list);
        assertNotNull(waitFor(() -> list.getAdapter().getCount() == 2 + 1));
        assertEquals("Ralreno Pay", ((PublicAccount) list.getItemAtPosition(1)).name);
    }

    /** A manager lists a department's customers, edits one (request 100) and the server keeps it. */
    @Test
    public void customerDirectoryListsAndUpdatesCustomers() throws Exception {
        loginAndSync();
        CustomerApi api = new CustomerApi(app);
        assertEquals("M", api.getOperateAuthority("D3", "1").optString("operate_flag"));
        JSONArray customers = api.listDeptCustomers("D3").getJSONArray("customer_list");
        ArrayList<Object> rows = new ArrayList<Object>();
        DeptNode node = new DeptNode();
        node.name = "Sales";
        rows.add(node);
        CustomerInfo first = new CustomerInfo();
        first.id = customers.getJSONObject(0).optString("client_id");
        first.name = customers.getJSONObject(0).optString("client_name");
        first.deptId = "D3";
        first.operateFlag = customers.getJSONObject(0).optString("operate_flag");
        rows.add(first);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CustomerTreeAdapter adapter = new CustomerTreeAdapter(host, rows);
        adapter.deptId = "D3";
        assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.edit).getVisibility());
        adapter.getView(1, null, null).findViewById(R.id.edit).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, forResult.requestCode);
        Intent edit = forResult.intent;
        CustomerEditActivity page = Robolectric.buildActivity(CustomerEditActivity.class, edit).setup().get();
        ((EditText) ((ViewGroup) page.findViewById(R.id.save).getParent()).getChildAt(1)).setText("Acme Ltd");
        page.findViewById(R.id.save).performClick();
        assertNotNull(waitFor(() -> page.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        JSONObject saved = api.listDeptCustomers("D3").getJSONArray("customer_list").getJSONObject(0);
        assertEquals("Acme Ltd", saved.optString("client_name"));
    }

    /** After the first login (its recommend task, then its full sync) the friend row lists the members the recommend rows name (all colleagues but the user); a tap opens the detail. */
    @Test
    public void friendRowListsRecommendedMembersAndOpensDetail() throws Exception {
        saveAddresses();
        new StartLoginTest.Login(null).as("zhangsan", "123456");
        assertEquals(FragmentMainActivity.class, nextActivity());
        // the services the login started, in its order, each run to its end
        for (Intent started = waitFor(() -> shadowOf(app).getNextStartedService()); started != null; started = shadowOf(app).getNextStartedService()) {
            if (NewRecommendAttentionService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(NewRecommendAttentionService.class, started).create().startCommand(0, 1);
                assertNotNull(waitFor(() -> !MyApplication.getInstance().preferences.getValue(AccountManager.getInstance().getMobile()).isEmpty()));
            } else if (SynService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(SynService.class, started).create().startCommand(0, 1);
                assertNotNull(waitFor(() -> "1".equals(AccountManager.getInstance().getSyncState())));
            }
        }
        assertEquals(1, server.count("get_recommend_attention"));
        assertEquals(1, server.count("sync_contacts"));
        Intent open = openRow(contactsTab(), R.string.friend);
        assertEquals(FriendActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(FriendActivity.class, open).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent detail = started(screen);
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13800000002", ((MemberInfo) detail.getSerializableExtra("memberToDetail")).mobile);
    }

    /** The top-contact row lists the contact set on the detail screen (set_top_contact's answer, checked again with the server); a tap opens the detail. */
    @Test
    public void topContactRowListsTheContactSetOnTheDetail() throws Exception {
        loginAndSync();
        ContactDetailActivity detail = detailOf(liSi());
        ImageView top = detail.findViewById(R.id.per_detail_add_Top_contact);
        awaitOwnTopContactQuery();
        top.performClick();
        assertNotNull(waitFor(() -> shadowOf(top.getDrawable()).getCreatedFromResId() == R.drawable.contact_cancel));
        Intent open = openRow(contactsTab(), R.string.top_contact);
        Activity screen = Robolectric.buildActivity(TopContactActivity.class, open).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertNotNull(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        assertEquals("13800000002", ((MemberInfo) started(screen).getSerializableExtra("memberToDetail")).mobile);
    }

    /** My business lists the directory's departments, a tapped one's customers; a saved edit (request 100) reloads them. */
    @Test
    public void myBusinessRowListsCustomersAndReloadsAfterAnEdit() throws Exception {
        loginAndSync();
        Activity screen = Robolectric.buildActivity(MyBusinessActivity.class, openRow(contactsTab(), R.string.org_category_right)).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertNotNull(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        assertEquals("Sales", ((DeptNode) list.getItemAtPosition(2)).name);
        list.performItemClick(null, 2, 2);
        assertNotNull(waitFor(() -> list.getAdapter().getCount() == 2 && list.getItemAtPosition(0) instanceof CustomerInfo));
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(100, edit.requestCode);
        CustomerEditActivity page = Robolectric.buildActivity(CustomerEditActivity.class, edit.intent).setup().get();
        ((EditText) ((ViewGroup) page.findViewById(R.id.save).getParent()).getChildAt(1)).setText("Acme Group");
        page.findViewById(R.id.save).performClick();
        assertNotNull(waitFor(() -> page.isFinishing()));
        shadowOf(screen).receiveResult(edit.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertNotNull(waitFor(() -> "Acme Group".equals(((CustomerInfo) list.getItemAtPosition(0)).name)));
    }

    /** My public accounts: the title button opens all accounts, which stores them; back, the followed one is listed and opens its page. */
    @Test
    public void myPublicAccountsListTheFollowedOnes() throws Exception {
        loginAndSync();
        org.robolectric.android.controller.ActivityController<MyPublicAccountListActivity> mine =
                Robolectric.buildActivity(MyPublicAccountListActivity.class, openRow(contactsTab(), R.string.public_account)).setup();
        ListView list = mine.get().findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        mine.get().findViewById(R.id.common_title_TV_right).performClick();
        Intent all = started(mine.get());
        assertEquals(PublicAccountListActivity.class.getName(), all.getComponent().getClassName());
        mine.pause();
        ListView store = Robolectric.buildActivity(PublicAccountListActivity.class, all).setup().get().findViewById(R.id.detail_list);
        assertNotNull(waitFor(() -> store.getAdapter() != null && store.getAdapter().getCount() == 2 + 1));
        mine.resume();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent page = started(mine.get());
        assertEquals(PublicAccAttentionActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Ralreno News", ((PublicAccount) page.getSerializableExtra("publicAccountData")).name);
    }

    /** The search hint opens the search (the tab's title hidden till it returns): an empty text finds nothing, a name or digits the members; a tap opens the detail. */
    @Test
    public void searchFindsMembersByNameOrDigitsAndOpensDetail() throws Exception {
        loginAndSync();
        Activity tab = contactsTab();
        ((SearchBar) tab.findViewById(R.id.search_bar)).hintView.performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.title).getVisibility());
        Intent open = started(tab);
        assertEquals(ContactSearchActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ContactSearchActivity.class, open).setup().get();
        EditText edit = screen.findViewById(R.id.search_bar);
        ListView list = screen.findViewById(android.R.id.list);
        edit.setText("   ");
        assertEquals(0, list.getAdapter().getCount());
        edit.setText("Wang");
        assertEquals("Wang Wu", ((AppRequestParams) list.getItemAtPosition(0)).name);
        edit.setText("0000004");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("Zhao Liu", ((MemberInfo) started(screen).getSerializableExtra("memberToDetail")).name);
        screen.finish();
        shadowOf(tab).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.title).getVisibility());
    }

    /** My groups lists the groups of the IM store; a tap opens the group chat. */
    @Test
    public void myGroupRowListsTheStoredGroupsAndOpensTheChat() throws Exception {
        loginAndSync();
        IMDataDB.getInstance().getWritableDatabase().delete("im_group", null, null);
        SIXmppGroupInfo group = new SIXmppGroupInfo();
        group.groupid = "g900";
        group.name = "Team";
        group.members.add("13800000002");
        IMDataDB.getInstance().group_insertGroup(group);
        Activity screen = Robolectric.buildActivity(IMGroupListActivity.class, openRow(contactsTab(), R.string.my_group)).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals("Team", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        Intent chat = started(screen);
        assertEquals(IMGroupMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g900", chat.getStringExtra("data"));
    }

    /** The tab's add button: an empty name is refused; a name and mobile add the phone contact, and a number that is no user is offered the SMS invite. */
    @Test
    public void addContactAddsThePhoneContactAndInvitesANonUser() throws Exception {
        loginAndSync();
        Activity tab = contactsTab();
        tab.findViewById(R.id.yxTitle_Right_LL_RLRight).performClick();
        Activity screen = Robolectric.buildActivity(AddContactActivity.class, started(tab)).setup().get();
        ((EditText) screen.findViewById(R.id.add_contact_mobile)).setText("13999999999");
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.please_enter) + screen.getString(R.string.detail_name), ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowContentResolver phone = shadowOf(screen.getContentResolver());
        assertEquals(0, phone.getInsertStatements().size());
        ((EditText) screen.findViewById(R.id.name)).setText("Tom");
        screen.findViewById(R.id.save).performClick();
        assertEquals("Tom", phone.getInsertStatements().get(1).getContentValues().get(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("13999999999", phone.getInsertStatements().get(2).getContentValues().get(ContactsContract.CommonDataKinds.Phone.NUMBER));
        Dialog invite = waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog ? ShadowDialog.getLatestDialog() : null);
        tap(invite, screen.getString(R.string.invite));
        Intent sms = started(screen);
        assertEquals("smsto:13999999999", sms.getData().toString());
    }

    /** The mycircle row, once confirmed, opens the connections: the phone's contacts, the users among them marked; a tap opens the detail. */
    @Test
    public void myCircleRowListsPhoneContactsMarkingTheUsers() throws Exception {
        loginAndSync();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity tab = contactsTab();
        tapRow(tab, R.string.mycircle);
        tap(ShadowDialog.getLatestDialog(), tab.getString(R.string.confirm));
        Intent open = started(tab);
        assertEquals(ConnectionsMainActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ConnectionsMainActivity.class, open).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        ConnectionsInfo li = (ConnectionsInfo) list.getItemAtPosition(0);
        assertNotNull(waitFor(() -> "1".equals(li.onconUser)));
        assertEquals("0", ((ConnectionsInfo) list.getItemAtPosition(1)).onconUser);
        list.performItemClick(null, 1, 1);
        assertEquals("13999999999", ((MemberInfo) started(screen).getSerializableExtra("memberToDetail")).mobile);
    }

    /** A row shows the name's last character, the number marked as a user, and the relation. */
    @Test
    public void connectionRowShowsInitialNumberAndRelation() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectionsInfo info = new ConnectionsInfo();
        info.name = "Li Si";
        info.phone = "13800000002";
        info.onconUser = "1";
        info.relation = "1";
        info.friendCount = "3";
        View row = new ConnectionsAdapter(host, Arrays.asList(info), 1).getView(0, null, new LinearLayout(host));
        assertEquals("i", ((TextView) row.findViewById(R.id.connections_list_item_avatar_tv)).getText().toString());
        assertEquals("13800000002," + host.getString(R.string.oncon_user),
                ((TextView) row.findViewById(R.id.connections_list_item_middle_txt)).getText().toString());
        assertEquals(host.getString(R.string.connections_friend) + "," + String.format(host.getString(R.string.nums_of_friends), "3"),
                ((TextView) row.findViewById(R.id.connections_list_item_bottom_txt)).getText().toString());
    }

    /** In single mode a tap selects that row alone and reports it. */
    @Test
    public void singleModeCheckListSelectsTheTappedRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] picked = {-1};
        ArrayList<CheckItem> items = new ArrayList<CheckItem>(Arrays.asList(new CheckItem("a", true), new CheckItem("b", false)));
        CheckListAdapter adapter = new CheckListAdapter(host, R.layout.check_list_item, items, new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                picked[0] = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        }, 1);
        adapter.getView(1, null, null).performClick();
        assertEquals(1, picked[0]);
        assertTrue(items.get(1).checked);
        assertTrue(!items.get(0).checked);
    }
}
