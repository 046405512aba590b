/*
 * Drives the study assessment screens through the app's own activities. Each test starts a step
 * directly or reaches it from the main tabs, answers it through the same bottom menus, date window
 * and gallery pick a user would use, and moves between screens with AppRun.next and
 * AppRun.returnResult. Answers collect in the assessment data held by WecareApplication, which
 * setUp empties before every test. After submission the saved record is read back from the server
 * with a ward-info request. Besides the full path from the Consultants tab, the tests cover each
 * step's list of unanswered items, a failed then repeated submission, and screens whose options
 * did not load.
 */
package com.elranex.wecare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elranex.library.ui.DatePickerWindow;
import com.elranex.wecare.activity.InfoConfirmActivity;
import com.elranex.wecare.activity.InfoOneActivity;
import com.elranex.wecare.activity.InfoThreeActivity;
import com.elranex.wecare.activity.InfoTwoActivity;
import com.elranex.wecare.activity.InfoWaitingActivity;
import com.elranex.wecare.activity.LoginActivity;
import com.elranex.wecare.activity.WecareMainTabActivity;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.util.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

import static com.elranex.wecare.AccountTest.account;
import static com.elranex.wecare.AccountTest.app;
import static com.elranex.wecare.AccountTest.gallery;
import static com.elranex.wecare.AccountTest.pickFromGallery;
import static com.elranex.wecare.AccountTest.picture;
import static com.elranex.wecare.AccountTest.text;
import static com.elranex.wecare.AccountTest.type;
import static com.elranex.wecare.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four-step study assessment, reached from the Consultants tab header, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AssessmentTest {
    /**
     * Selector buttons of step two, one per question; a loop over them answers the whole step, and
     * the missing-answers dialog names one line per unanswered button.
     */
    private static final int[] TWO = {R.id.btn_selector_1, R.id.btn_selector_2, R.id.btn_selector_3,
            R.id.btn_selector_4, R.id.btn_selector_5, R.id.btn_selector_6};
    /**
     * Step three's four selectors; answering them all is what lets the confirm page open.
     */
    private static final int[] THREE = {R.id.btn_selector_1, R.id.btn_selector_2, R.id.btn_selector_3, R.id.btn_selector_4};
    /**
     * The five picture slots of step three, in order; index 0 is filled first and the loop further
     * down fills indexes 1 to 4.
     */
    private static final int[] IMAGES = {R.id.iv_image_1, R.id.iv_image_2, R.id.iv_image_3, R.id.iv_image_4, R.id.iv_image_5};

    @Before
    public void setUp() {
        // Touching AppRun first runs its static block, which starts the server, so this call has
        // to come before StubServer.reset.
        AppRun.logout();
        StubServer.reset();
        // The steps read and write one shared JSONObject on the application, so a fresh empty one
        // stops answers from an earlier test leaking into this one.
        WecareApplication.getInstance().setAssessmentUserData(new JSONObject());
    }

    @Test
    public void assessmentChainFromConsultantsTab() throws Exception {
        WecareMainTabActivity main = AppRun.start(WecareMainTabActivity.class, WecareMainTabActivity.createIntent(app()));
        AppRun.click(main, R.id.llBottomTabTab1);
        // Lets the tab's delayed work run before its header is clicked.
        AppRun.advance(100);
        AppRun.click(main, R.id.view_report);
        // Without a login the report entry opens LoginActivity, not the first step.
        assertEquals(LoginActivity.class.getName(), nextClass(main));
        AppRun.login("13800000001");
        AppRun.click(main, R.id.view_report);
        InfoOneActivity one = AppRun.next(main);

        type(one, R.id.et_input_name, "李明");
        AppRun.click(one, R.id.checkbox_1);
        AppRun.click(one, R.id.btn_date_picker);
        DatePickerWindow picker = AppRun.next(one);
        ((DatePicker) picker.findViewById(R.id.library_dpDatePicker)).updateDate(2005, 0, 9);
        AppRun.click(picker, R.id.library_tvDatePickerConfirm);
        // The window does not close by itself here: its result is handed to step one by hand,
        // which then sets the button text.
        AppRun.returnResult(one, picker);
        assertEquals("2005 年 1 月 9 日 ", text(one, R.id.btn_date_picker));
        AppRun.click(one, R.id.btn_bottom);

        InfoTwoActivity two = AppRun.next(one);
        for (int id : TWO) {
            // Item 1 of each menu; the saved value is the item index plus 1, so target_country
            // becomes 2 as checked further down.
            choose(two, id, 1);
        }
        assertEquals("本科", text(two, R.id.btn_selector_1));
        AppRun.click(two, R.id.btn_option_2);

        InfoThreeActivity three = AppRun.next(two);
        for (int id : THREE) {
            // Item 0 of each menu, saved as value 1, which is why english_level is read back as 1.
            choose(three, id, 0);
        }
        pick(three, R.id.iv_image_1, picture("score.png", 60, 40));
        AppRun.click(three, R.id.btn_option_2);

        InfoConfirmActivity confirm = AppRun.next(three);
        assertEquals("姓名【李明】\n性别【男】\n出生日期【2005 年 1 月 9 日】", text(confirm, R.id.tv_part_1));
        assertTrue(text(confirm, R.id.tv_part_2).startsWith("1. 准备出国攻读什么阶段的教育【本科】\n2. 准备去哪个国家留学【英国】\n"));
        assertTrue(text(confirm, R.id.tv_part_3).endsWith("4. 雅思或托福考试成绩【未考试】"));
        AppRun.click(confirm, R.id.btn_option_2);

        assertEquals("您已经成功完成咨询信息填写，请稍后查看报告", ShadowToast.getTextOfLatestToast());
        assertEquals(InfoWaitingActivity.class.getName(), nextClass(confirm));
        // Results go back from the innermost screen outwards, confirm to three, three to two, two
        // to one; step one finishing shows the OK result passed down the whole chain.
        AppRun.returnResult(three, confirm);
        AppRun.returnResult(two, three);
        AppRun.returnResult(one, two);
        assertTrue(one.isFinishing());
        assertTrue(account().isAssessment());

        // Read back from the server, so these checks see what was actually posted, not only the
        // local answers.
        JSONObject ward = wardInfo();
        assertEquals("李明", ward.getString("name"));
        assertEquals("2005-1-9", ward.getString("birthday"));
        assertEquals(2, ward.getIntValue("target_country"));
        assertEquals(1, ward.getIntValue("english_level"));
        // The single picture from step three is uploaded and stored as one entry.
        assertEquals(1, ward.getJSONArray("achievement_score_copy").size());

        AppRun.click(main, R.id.view_report);
        // Once the assessment is done, the same entry opens the waiting page instead of step one.
        assertEquals(InfoWaitingActivity.class.getName(), nextClass(main));
    }

    /** Without pictures nothing is uploaded, and the waiting page opens once. */
    @Test
    public void submissionWithoutPicturesFinishesAndOpensWaitingOnce() {
        AppRun.login("13800000001");
        JSONObject answers = WecareApplication.getInstance().getAssessmentUserData();
        // Seeds steps one and two directly so the test can start at step three; gender 'f' must
        // appear on the confirm page.
        answers.putAll(JSONObject.parseObject("{name:'李明',gender:'f',birthday:'2005-1-9',education:1,"
                + "target_country:1,target_college_level:1,target_major:1,schedule_time:1,financial_plan:1}"));
        InfoThreeActivity three = AppRun.start(InfoThreeActivity.class, InfoThreeActivity.createIntent(app()));
        for (int id : THREE) {
            // Item 3 of each menu; english_level is then saved as 4, checked at the end.
            choose(three, id, 3);
        }
        AppRun.click(three, R.id.btn_option_2);

        InfoConfirmActivity confirm = AppRun.next(three);
        assertTrue(text(confirm, R.id.tv_part_1).contains("性别【女】"));
        // After the reset the token from the login above is no longer known, so the first submit
        // fails with the failure toast.
        StubServer.reset();   // the session has ended on the server
        AppRun.click(confirm, R.id.btn_option_2);
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        // Logging in again gives a valid token; the screen's own retry then succeeds.
        AppRun.login("13800000001");
        AppRun.click(confirm, R.id.btn_option_2);
        assertEquals(InfoWaitingActivity.class.getName(), nextClass(confirm));
        // nextClass has already taken the waiting page off the queue, so null here proves it was
        // started only once.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals(4, wardInfo().getIntValue("english_level"));
    }

    @Test
    public void stepOneListsMissingFieldsAndKeepsGenderExclusive() {
        InfoOneActivity one = AppRun.start(InfoOneActivity.class, InfoOneActivity.createIntent(app()));
        AppRun.click(one, R.id.btn_bottom);
        assertDialog("您还有这些信息需要填写", "学生姓名\n学生性别\n出生日期");

        AppRun.click(one, R.id.checkbox_1);
        AppRun.click(one, R.id.checkbox_2);
        assertFalse(((CheckBox) one.findViewById(R.id.checkbox_1)).isChecked());
        type(one, R.id.et_input_name, "李明");
        AppRun.click(one, R.id.btn_bottom);
        assertDialog("您还有这些信息需要填写", "出生日期");
        assertEquals("f", WecareApplication.getInstance().getAssessmentUserData().getString("gender"));
        assertNull(shadowOf(one).getNextStartedActivity());

        AppRun.click(one, R.id.btn_date_picker);
        DatePickerWindow picker = AppRun.next(one);
        ((DatePicker) picker.findViewById(R.id.library_dpDatePicker)).updateDate(1971, 4, 1);
        AppRun.click(picker, R.id.library_tvDatePickerConfirm);
        AppRun.returnResult(one, picker);
        AppRun.click(one, R.id.btn_bottom);
        assertEquals(InfoTwoActivity.class.getName(), nextClass(one));
    }

    @Test
    public void stepTwoSavesOptionValuesAndListsUnansweredQuestions() {
        // Clears the application's static mAssessment, so the screen started next, while the
        // server is set unreachable, has no loaded options.
        ReflectionHelpers.setStaticField(WecareApplication.class, "mAssessment", null);
        HomeTest.serverUnreachable(true);
        // A plain Intent rather than createIntent, and the selector click that follows must start
        // no menu.
        Activity failed = AppRun.start(InfoTwoActivity.class, new Intent(app(), InfoTwoActivity.class));
        HomeTest.serverUnreachable(false);
        AppRun.click(failed, R.id.btn_selector_1);   // the options failed to load
        assertNull(shadowOf(failed).getNextStartedActivity());
        // Started again once the server is reachable, so this copy has its options.
        InfoTwoActivity two = AppRun.start(InfoTwoActivity.class, InfoTwoActivity.createIntent(app()));
        choose(two, R.id.btn_selector_2, 2);
        assertEquals("加拿大", text(two, R.id.btn_selector_2));
        // Menu item 2 is saved as value 3, the index plus 1.
        assertEquals(3, (int) WecareApplication.getInstance().getAssessmentUserData().getInteger("target_country"));
        AppRun.click(two, R.id.btn_option_2);
        assertDialog("您还有这些问题需要选择", "准备攻读什么阶段的教育\n准备去哪一类学校留学\n准备选择什么专业留学\n"
                + "准备未来多长时间后出国留学\n是否需要财务规划咨询");
        assertNull(shadowOf(two).getNextStartedActivity());
    }

    @Test
    public void stepThreeKeepsOnlyChosenPicturesRefusesRepeatsAndListsMissing() throws Exception {
        // Same setup as in the step-two test: no cached options and an unreachable server for the
        // first start.
        ReflectionHelpers.setStaticField(WecareApplication.class, "mAssessment", null);
        HomeTest.serverUnreachable(true);
        Activity failed = AppRun.start(InfoThreeActivity.class, new Intent(app(), InfoThreeActivity.class));
        HomeTest.serverUnreachable(false);
        AppRun.click(failed, R.id.btn_selector_1);   // the options failed to load
        assertNull(shadowOf(failed).getNextStartedActivity());
        InfoThreeActivity three = AppRun.start(InfoThreeActivity.class, InfoThreeActivity.createIntent(app()));
        File first = picture("p1.png", 30, 30);
        pick(three, R.id.iv_image_1, first);
        ImageView shown = three.findViewById(R.id.iv_image_1);
        // The picked picture is shown asynchronously; waiting for the drawable avoids racing the
        // next click.
        waitFor(() -> shown.getDrawable() != null);
        AppRun.click(three, R.id.btn_option_2);
        assertDialog("您还有这些问题需要选择", "家庭目前流动资产情况\n家庭目前固定资产情况\n最近一年所有科目的平均成绩\n雅思或托福考试成绩");
        // The picture is kept in the answers even though the step was refused for missing
        // questions.
        assertEquals(1, saved().size());

        // Picking the same file again, into another slot, is refused with the duplicate toast, so
        // slot 3 stays empty.
        pick(three, R.id.iv_image_3, first);
        assertEquals("重复图片", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i < IMAGES.length; i++) {
            // Slots 2 to 5 get new files p2.png to p5.png; slot 3, left empty above, is filled
            // here.
            pick(three, IMAGES[i], picture("p" + (i + 1) + ".png", 30, 30));
        }
        AppRun.click(three, R.id.btn_option_2);
        // Five different pictures, one per slot, give five saved entries.
        assertEquals(5, saved().size());
    }

    // ---- helpers ----

    /** Opens the bottom menu of the button, taps item, and hands the choice back. */
    private static void choose(Activity a, int button, int item) {
        // The button opens a bottom menu as its own activity; its choice reaches this screen only
        // through returnResult.
        AppRun.click(a, button);
        Activity menu = AppRun.next(a);
        ListView list = menu.findViewById(R.id.library_lvBottomMenu);
        // Position and id are both the item index, with no row view; the menu records the chosen
        // position as its result.
        list.performItemClick(null, item, item);
        AppRun.returnResult(a, menu);
    }

    /** Taps the picture slot and picks the file from the gallery through SelectPictureActivity. */
    private static void pick(Activity a, int slot, File file) {
        AppRun.click(a, slot);
        pickFromGallery(a, gallery(file));
    }

    @SuppressWarnings("unchecked")
    private static List<String> saved() {
        // The picture entries live under achievement_score_copy in the shared answers; the cast
        // assumes a list of strings.
        return (List<String>) WecareApplication.getInstance().getAssessmentUserData().get("achievement_score_copy");
    }

    /** The activity that a started last (plain starts are recorded among the for-result ones too). */
    private static String nextClass(Activity a) {
        // Discards the matching for-result entry so that record stays in step with the plain one
        // for later calls.
        shadowOf(a).getNextStartedActivityForResult();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void assertDialog(String title, String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Dismissing it means a later isShowing check can only pass for a newly shown dialog.
        dialog.dismiss();
    }

    private static JSONObject wardInfo() {
        // One-element array so the callback lambda can hand the reply back to this method.
        final String[] json = new String[1];
        HttpRequest.getWardInfoByToken(WecareApplication.getInstance().getCurrentUserToken(), 0,
                (code, result, e) -> json[0] = result);
        // The request is asynchronous; settle waits until the HTTP call and its callback are done
        // before the reply is parsed.
        AppRun.settle();
        return JSONObject.parseObject(json[0]);
    }
}
