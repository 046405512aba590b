package com.elranex.wecare;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elranex.library.interfaces.OnHttpFullResponseListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.manager.HttpManager;
import com.elranex.library.util.JSON;
import com.elranex.wecare.activity.MainTabActivity;
import com.elranex.wecare.activity.NewsListActivity;
import com.elranex.wecare.activity.OrderListActivityZB;
import com.elranex.wecare.activity.StoreOrderActivity;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.News;
import com.elranex.wecare.util.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The library's rules that the app's jobs rest on, through the app's own screens and calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryTest {

    @Before
    public void setUp() {
        // Logout runs before the reset because, as ProductsTest notes, AppRun is what starts the
        // server that reset then clears.
        AppRun.logout();
        StubServer.reset();
    }

    /**
     * Returns 0 when the list has no adapter yet, for example before any reply arrived, so an
     * empty screen reads as zero rows instead of throwing.
     */
    static int rows(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvBaseList)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Each adapter item is cast to News, so this only works on the news list; titles come back in
     * adapter order.
     */
    private static List<String> titles(NewsListActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvBaseList)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((News) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** A finger dragged over the view from its middle by dy pixels, then lifted. */
    static void drag(View view, int dy) {
        // Every event shares the down time t and the moves are 16 ms apart. With dy = -500 the
        // finger passes y-50, y-100 … y-500 over ten moves and lifts at y-500 at t+200.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The user scrolls the list to its end and pulls it up, as one does to see more. */
    static void loadMore(Activity activity) {
        ((AbsListView) activity.findViewById(R.id.lvBaseList)).scrollListBy(100000);
        // The scroll distance of 100000 only has to exceed any list length to reach the end. The
        // upward drag goes to the refresh container, not the list, and settle lets the page
        // request and its reply finish.
        drag(activity.findViewById(R.id.srlBaseHttpList), -500);
        AppRun.settle();
    }

    /** The user scrolls the list back to its top and pulls it down. */
    static void pullDown(Activity activity) {
        ((AbsListView) activity.findViewById(R.id.lvBaseList)).scrollListBy(-100000);
        // A downward drag of 500 px at the top of the list is what the refresh container treats as
        // a pull.
        drag(activity.findViewById(R.id.srlBaseHttpList), 500);
        AppRun.settle();
    }

    @Test
    public void ordersListPagesByRequestCode() {
        // This account's orders come back four per page from the server, whatever page is asked.
        AppRun.login("13800000002");
        Activity orders = AppRun.start(OrderListActivityZB.class,
                OrderListActivityZB.createIntent(WecareApplication.getInstance(), 0));
        // The first page, page 0, fills four rows before any load-more.
        assertEquals(4, rows(orders));
        // the server sends the same orders for every page: load-more asks page 1, then 2, each added
        loadMore(orders);
        assertEquals(8, rows(orders));
        loadMore(orders);
        assertEquals(12, rows(orders));
        // pull-down asks page 0 again, which replaces the list
        pullDown(orders);
        assertEquals(4, rows(orders));
    }

    /** The user-list requests the app has sent so far (the library logs each request). */
    private static List<String> userListRequests() {
        List<String> out = new ArrayList<>();
        // ShadowLog keeps every log line written in the test, so the filter keeps only GET
        // messages naming the user-list path.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpManager")) {
            if (item.msg.startsWith("GET ") && item.msg.contains("/user/list")) {
                out.add(item.msg);
            }
        }
        return out;
    }

    @Test
    public void anEmptyPageEndsLoadingMoreUntilPulledDown() {
        // the demo users' tab pages by ten; the server has eight
        Activity main = AppRun.start(MainTabActivity.class, MainTabActivity.createIntent(WecareApplication.getInstance()));
        assertEquals(8, rows(main));
        // The opening load has already logged requests, so later counts are taken relative to this
        // baseline.
        int asked = userListRequests().size();

        loadMore(main);
        List<String> sent = userListRequests();
        // A single pull up sends exactly one request, and the next assertion checks that it asked
        // for page 1.
        assertEquals(asked + 1, sent.size());
        assertTrue(sent.get(asked), sent.get(asked).contains("pageNum=1"));
        // The row count stays at 8, so the page that came back added nothing.
        assertEquals(8, rows(main));
        loadMore(main);
        // No new request is sent: after the empty page, further load-more gestures are ignored.
        assertEquals(asked + 1, userListRequests().size());

        pullDown(main);
        assertEquals(asked + 2, userListRequests().size());
        // The refresh request asks for page 0 again.
        assertTrue(userListRequests().get(asked + 1).contains("pageNum=0"));
        assertEquals(8, rows(main));
        loadMore(main);
        // After the refresh, load-more sends requests again, so the refresh is what re-enables it.
        assertEquals(asked + 3, userListRequests().size());
    }

    @Test
    public void newsListShowsItsCacheOnOpenAndSavesWhatItReceives() throws Exception {
        // The cached item's image URL points at StubServer, so loading the picture does not leave
        // the test host.
        News cached = com.alibaba.fastjson.JSON.parseObject("{\"id\":999,\"title\":\"上次看到的资讯\","
                + "\"issue_date\":\"2024-01-01T00:00:00.000Z\",\"image1\":{\"url\":\"" + StubServer.url() + "/files/n.png\"}}", News.class);
        Map<String, News> saved = new LinkedHashMap<>();
        saved.put("999", cached);
        // The cache key "range=0" is the same key the news list reads and writes, as the later
        // getList with that key confirms.
        CacheManager.getInstance().saveList(News.class, "range=0", saved, 0, 0);

        // hold the app's HTTP calls so that the screen is seen before the server answers
        Dispatcher dispatcher = HttpManager.getInstance().getClient().dispatcher();
        // A listener with backlog 1 that never accepts or answers: a call to it connects and then
        // waits.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Call held = HttpManager.getInstance().getClient().newCall(
                new Request.Builder().url("http://127.0.0.1:" + silent.getLocalPort()).build());
        dispatcher.setMaxRequestsPerHost(1);
        held.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });
        NewsListActivity news;
        try {
            // setup() runs create, start and resume, so whatever the screen shows here came from
            // the cache and not from a reply.
            news = Robolectric.buildActivity(NewsListActivity.class,
                    NewsListActivity.createIntent(WecareApplication.getInstance(), 0)).setup().get();
            assertEquals(Collections.singletonList("上次看到的资讯"), titles(news));
        } finally {
            // The finally block restores the limit to OkHttp's default of 5, cancels the held call
            // and closes the socket even if the assertion fails; otherwise queued calls would
            // never run.
            dispatcher.setMaxRequestsPerHost(5);
            held.cancel();
            silent.close();
        }
        // Once released, the queued news request runs and its reply replaces the cached item.
        AppRun.settle();

        List<String> received = titles(news);
        assertEquals(5, received.size());
        assertTrue(received.contains("雅思考试新增机考场次"));
        List<String> inCache = new ArrayList<>();
        // The cache is read back with the same key, and the list is compared in order to what the
        // screen shows.
        for (News n : CacheManager.getInstance().getList(News.class, "range=0", 0, 10)) {
            inCache.add(n.getTitle());
        }
        assertEquals(received, inCache);

        // a reply that is not a list (an error message) keeps what is shown and saved
        String bad = "{\"message\":\"Not Found\"}";
        // The library's parseArray gives null for an object body. This is the case the screen's
        // handler must survive.
        assertNull(JSON.parseArray(bad, News.class));
        // The listener is called directly, once with a non-list body and once with a null body
        // plus an error.
        news.onHttpResponse(0, bad, null);
        news.onHttpResponse(0, null, new IOException("HTTP 500"));
        AppRun.settle();
        assertEquals(received, titles(news));
        // The cache still holds the five saved items: neither bad reply overwrote them.
        assertEquals(5, CacheManager.getInstance().getList(News.class, "range=0", 0, 10).size());
    }

    /** What a listener got, and whether on the main thread. */
    private static final class Got implements OnHttpResponseListener {
        int code;
        String body;
        Exception e;
        boolean onMain;

        @Override
        public void onHttpResponse(int requestCode, String resultJson, Exception e) {
            code = requestCode;
            body = resultJson;
            this.e = e;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void httpGivesTheBodyOn2xxAndNullWithTheErrorOtherwise() throws Exception {
        Got profile = new Got(), refused = new Got(), unreachable = new Got();
        HttpRequest.getUserInfoByToken(StubServer.tokenFor("13800000002"), 5, profile);
        // A null token makes the server refuse the request with 401, which reaches the listener as
        // an exception and a null body.
        HttpRequest.getUserInfoByToken(null, 6, refused);
        int closed;
        // A port taken from a socket that is then closed has nothing listening on it, so
        // connecting gives a refused connection.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        HttpManager.getInstance().get(null, "http://127.0.0.1:" + closed + "/news", 7, unreachable);
        // A one-element array lets the anonymous listener store the response, since captured
        // locals must be effectively final.
        final Response[] full = new Response[1];
        HttpRequest.getSmsCode(0, "13800000001", 8, new OnHttpFullResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, Response response, Exception e) {
                full[0] = response;
            }
        });
        // A single settle runs all four queued requests and delivers their callbacks.
        AppRun.settle();

        assertEquals(5, profile.code);
        assertTrue(profile.onMain);
        assertNull(profile.e);
        assertEquals("李娜", com.alibaba.fastjson.JSON.parseObject(profile.body).getString("name"));
        assertEquals(6, refused.code);
        assertNull(refused.body);
        assertTrue(refused.e.getMessage(), refused.e.getMessage().contains("401"));
        assertEquals(7, unreachable.code);
        assertNull(unreachable.body);
        // Even a connection failure is delivered on the main thread.
        assertTrue(unreachable.e instanceof java.net.ConnectException);
        assertTrue(unreachable.onMain);
        // the full variant hands the response, its body still readable in the callback's thread
        assertEquals(200, full[0].code());
        // The body is read only here, after the callback returned, so the full-response listener
        // gets a response that has not been consumed or closed.
        assertEquals(StubServer.lastSmsCode("13800000001"),
                com.alibaba.fastjson.JSON.parseObject(full[0].body().string()).getString("code"));
    }

    @Test
    public void httpSendsFormsJsonAndFiles() throws Exception {
        String token = StubServer.tokenFor("13800000001");
        Got form = new Got();
        // This is a form-encoded PUT; the server echoes the updated profile, whose name is
        // checked.
        HttpRequest.putUserInfoByToken(token, "张三", "f", 1, form);
        AppRun.settle();
        assertEquals("张三", com.alibaba.fastjson.JSON.parseObject(form.body).getString("name"));

        // JSON: what reaches a server is a JSON body of that type
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final String[] seen = new String[1];
        // A one-shot server on its own thread accepts a single connection, records the head and
        // body, and answers with a fixed reply.
        Thread answer = new Thread(() -> {
            try (java.net.Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                String head = "";
                // Bytes are read one at a time until the blank line that ends the HTTP head.
                while (!head.endsWith("\r\n\r\n")) {
                    head += (char) in.read();
                }
                // The header match ignores case. Without a Content-Length header the body length
                // is 0 and nothing more is read.
                Matcher length = Pattern.compile("(?i)content-length: (\\d+)").matcher(head);
                byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
                in.readFully(body);
                // The body is decoded as UTF-8 so the non-ASCII value compares equal.
                seen[0] = head + new String(body, "UTF-8");
                // The fixed reply is "{}" with Content-Length 2, and Connection: close ends the
                // exchange after it.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes());
            } catch (IOException ignored) {
                // the assertions below tell
            }
        });
        answer.start();
        Map<String, Object> params = new HashMap<>();
        params.put("name", "李四");
        Got json = new Got();
        // Passing true asks for a JSON body, which the assertions below confirm from the captured
        // bytes.
        HttpManager.getInstance().put(token, params, "http://127.0.0.1:" + server.getLocalPort() + "/x", true, 2, json);
        AppRun.settle();
        // The join is capped at 5 s so a stuck server thread cannot hang the test; the socket is
        // closed afterwards either way.
        answer.join(5000);
        server.close();
        assertEquals("{}", json.body);
        assertTrue(seen[0], seen[0].toLowerCase().contains("content-type: application/json"));
        assertTrue(seen[0], seen[0].contains("Authorization: Bearer " + token));
        // The request body must be exactly the map serialized as JSON, with nothing after it.
        assertTrue(seen[0], seen[0].endsWith("{\"name\":\"李四\"}"));

        File picture = new File(WecareApplication.getInstance().getCacheDir(), "avatar.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        // A small file written to the app's cache dir serves as the upload.
        Files.write(picture.toPath(), bytes);
        Got upload = new Got();
        HttpRequest.uploadFileByToken(token, "user", 1, "avatar", picture, 3, upload);
        AppRun.settle();
        // The upload reply is an array of file records, and its first related entry carries the id
        // 1 passed as the owner.
        com.alibaba.fastjson.JSONObject file = com.alibaba.fastjson.JSON.parseArray(upload.body).getJSONObject(0);
        assertEquals(1, file.getJSONArray("related").getJSONObject(0).getIntValue("id"));
        // The file is downloaded again from the URL the server returned and compared byte for
        // byte. Try-with-resources closes the response.
        try (Response r = HttpManager.getInstance().getClient().newCall(
                new Request.Builder().url(file.getString("url")).build()).execute()) {
            assertArrayEquals(bytes, r.body().bytes());
        }
    }

    @Test
    public void storeOrderPickersAnswerWithinTheirBounds() {
        StoreOrderActivity order = AppRun.start(StoreOrderActivity.class,
                StoreOrderActivity.createIntent(WecareApplication.getInstance(), 0));
        // Today's year and day texts are kept so the clamped-to-today case can be compared against
        // them.
        String year = text(order, R.id.btn_option_1), day = text(order, R.id.btn_option_2);

        // the caller's bounds are today and 2030-01-01: a later pick comes back as the limit
        pickDate(order, R.id.btn_option_1, 2035, 5, 1);
        assertEquals("2030年", text(order, R.id.btn_option_1));
        assertEquals("1月1日", text(order, R.id.btn_option_2));
        // and an earlier one as today
        pickDate(order, R.id.btn_option_2, 2000, 0, 1);
        assertEquals(year, text(order, R.id.btn_option_1));
        assertEquals(day, text(order, R.id.btn_option_2));

        AppRun.click(order, R.id.btn_option_3);
        Activity menu = AppRun.next(order);
        // The menu's texts, joined by " | ", start with its title and then its options.
        assertTrue(AppRun.texts(menu.getWindow().getDecorView()).startsWith("请选择 | 上午 | 下午 | "));
        ListView items = menu.findViewById(R.id.library_lvBottomMenu);
        // Item 1 is the second option, and the order-time text must then contain it.
        items.performItemClick(items.getChildAt(1), 1, items.getItemIdAtPosition(1));
        AppRun.returnResult(order, menu);
        assertTrue(text(order, R.id.tv_order_time).contains("下午"));
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pickDate(Activity caller, int button, int year, int month, int day) {
        // The button starts the picker screen. The date is set, confirmed, and the picker's result
        // is handed back to the caller.
        AppRun.click(caller, button);
        Activity picker = AppRun.next(caller);
        ((DatePicker) picker.findViewById(R.id.library_dpDatePicker)).updateDate(year, month, day);
        AppRun.click(picker, R.id.library_tvDatePickerConfirm);
        AppRun.returnResult(caller, picker);
    }
}
