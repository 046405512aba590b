package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stand-in backend's rules, over plain HTTP as the app reaches it. */
public class StubServerTest {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Status code and body of one exchange. */
    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }

        JSONObject obj() {
            return JSON.parseObject(body);
        }

        JSONArray array() {
            return JSON.parseArray(body);
        }
    }

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
    }

    private static Reply call(String method, String path, String token, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(StubServer.url() + path)
                .method(method, method.equals("GET") ? null : body.build());
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            return new Reply(response.code(), response.body().string());
        }
    }

    private static Reply get(String path, String token) throws IOException {
        return call("GET", path, token);
    }

    @Test
    public void smsCodeLogsInOnlyWithTheCodeIssuedForThePhone() throws Exception {
        JSONObject issued = call("POST", "/auth/smscode", null, "type", "1", "phone", "13800000001").obj();
        assertEquals("1", issued.getString("uid"));
        assertEquals("", call("POST", "/auth/smscode", null, "phone", "13900000009").obj().getString("uid"));
        String id = issued.getString("id");
        String code = issued.getString("code");
        String wrong = code.equals("1000") ? "1001" : "1000";

        Reply refused = call("POST", "/auth/local/smscode", null, "phone", "13800000001", "code", wrong, "codeId", id);
        assertEquals(400, refused.code);
        assertFalse(refused.obj().getString("message").isEmpty());
        // another phone's code, under its id, does not log this phone in
        assertEquals(400, call("POST", "/auth/local/smscode", null, "phone", "13800000002", "code", code, "codeId", id).code);

        Reply login = call("POST", "/auth/local/smscode", null, "phone", "13800000001", "code", code, "codeId", id);
        assertEquals(200, login.code);
        assertEquals("张伟", login.obj().getJSONObject("user").getString("name"));
        String jwt = login.obj().getString("jwt");
        assertEquals("张伟", get("/extapis/profile", jwt).obj().getString("name"));
        // a code serves once
        assertEquals(400, call("POST", "/auth/local/smscode", null, "phone", "13800000001", "code", code, "codeId", id).code);
    }

    @Test
    public void profileAndUserInfoNeedAKnownToken() throws Exception {
        assertEquals(401, get("/extapis/profile", null).code);
        assertEquals(401, get("/extapis/profile", "not-a-token").code);
        assertEquals(401, call("PUT", "/auth/user-info", null, "name", "某人", "gender", "m").code);
        assertEquals(401, get("/orders", null).code);
        String jwt = StubServer.tokenFor("13800000002");
        assertEquals("李娜", get("/extapis/profile", jwt).obj().getString("name"));
    }

    @Test
    public void ordersBelongToTheirUserAndABookedSlotIsNoLongerFree() throws Exception {
        String zhang = StubServer.tokenFor("13800000001");
        String li = StubServer.tokenFor("13800000002");
        assertEquals(0, get("/orders", zhang).array().size());
        int liOrders = get("/orders", li).array().size();

        String week = weekQuery(103);
        JSONObject free = null;
        for (Object o : get(week, null).array()) {
            if (((JSONObject) o).getIntValue("status") == 0) {
                free = (JSONObject) o;
            }
        }
        String slot = "{\"workTimeId\":\"" + free.getString("id") + "\"}";
        Reply booked = call("POST", "/orders/consultant", zhang, "productId", "21", "paymentChannel", "1", "consultant", slot);
        assertEquals(200, booked.code);
        assertEquals(0, booked.obj().getIntValue("status"));
        String orderId = booked.obj().getString("id");

        for (Object o : get(week, null).array()) {
            if (((JSONObject) o).getString("id").equals(free.getString("id"))) {
                assertEquals(1, ((JSONObject) o).getIntValue("status"));
            }
        }
        assertEquals(409, call("POST", "/orders/consultant", li, "productId", "21", "paymentChannel", "2", "consultant", slot).code);

        JSONArray mine = get("/orders", zhang).array();
        assertEquals(1, mine.size());
        assertEquals(orderId, mine.getJSONObject(0).getString("id"));
        assertEquals(200, get("/orders/" + orderId, zhang).code);
        assertEquals(liOrders, get("/orders", li).array().size());
        assertEquals(404, get("/orders/" + orderId, li).code);
    }

    /** This week's work times of the consultant, Monday to Friday, as ConsultantActivity asks. */
    private static String weekQuery(int cid) {
        DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        return "/consultantworktimes?consultant_id=" + cid + "&date_gte=" + f.format(monday)
                + "&date_lte=" + f.format(monday.plusDays(4));
    }

    @Test
    public void listsFilterByTheirQuery() throws Exception {
        JSONArray times = get(weekQuery(102), null).array();
        // 102 works Monday, Wednesday and Friday at 9, 10, 14 and 15
        assertEquals(12, times.size());
        for (Object o : times) {
            assertEquals(102, ((JSONObject) o).getIntValue("consultant_id"));
        }

        JSONArray products = get("/products?status=1", null).array();
        assertFalse(products.isEmpty());
        for (Object o : products) {
            assertEquals(1, ((JSONObject) o).getIntValue("status"));
        }
        assertTrue(products.size() < get("/products", null).array().size());
        JSONArray consulting = get("/products?type=12", null).array();
        assertEquals(1, consulting.size());
        assertEquals(21, consulting.getJSONObject(0).getIntValue("id"));

        JSONArray banners = get("/banners?page_name=consultant", null).array();
        assertEquals(2, banners.size());
        for (Object o : banners) {
            assertEquals("consultant", ((JSONObject) o).getString("page_name"));
        }
        assertEquals(3, get("/stores?status=1", null).array().size());
        assertEquals("托福冲刺班", get("/products/2?status=1", null).obj().getString("title"));
    }
}
