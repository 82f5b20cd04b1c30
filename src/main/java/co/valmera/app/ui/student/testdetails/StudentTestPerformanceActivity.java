/*
 * Shows the results of one batch test for a student, or for a parent viewing their ward. onCreate
 * reads the test and batch from the intent, rewrites the time strings, injects and binds views,
 * and asks the presenter for stats, which come back through showStats. showStats chooses the
 * ongoing layout (with reattempt controls) or the done layout, then fills the first- and
 * last-attempt cards, the challenge cards and the shareable score card, or falls back to
 * showEmptyState. Almost every method reads the testModel and batchModel fields, so onCreate must
 * set them before initDependencies and initData run. Reattempts go through the presenter and
 * openTestLink, and returning from the peer-challenge web view with request code 1231 fetches the
 * stats again.
 */
package co.valmera.app.ui.student.testdetails;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.TemplateData;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.analytics.Analytics;
import co.valmera.app.analytics.tracker.events.AnalyticsTracker;
import co.valmera.app.ui.common.utils.CommonUtils;
import co.valmera.app.ui.student.tests.SectionsAdapter;
import co.valmera.app.ui.student.tests.performance.BasePresenter;
import co.valmera.app.ui.student.tests.performance.StudentTestView;
import co.valmera.app.utils.Constants;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.DeeplinkHelper.DeeplinkHandler;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.ShareUtils;
import co.valmera.app.utils.StringUtils;
import co.valmera.app.utils.ViewUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Implements StudentTestView so the injected presenter can push stats, the empty state and test
 * links back into this screen. It also implements SectionsAdapter.SectionListener so section rows
 * can report back through onBackClicked. Views inside the attempt cards share ids across cards, so
 * they are found by hand in bindAttemptViews rather than through ButterKnife.
 */
public class StudentTestPerformanceActivity extends BaseActivity implements StudentTestView, SectionsAdapter.SectionListener {

    /**
     * Intent extra key for a boolean telling the screen the test window is still open. It is read
     * once in onCreate into isOngoing, and it defaults to false when the extra is missing.
     */
    public static String PARAM_IS_ONGOING = "PARAM_IS_ONGOING";

    /**
     * Set by getActivityComponent().inject in initDependencies and attached to this view right
     * after. Any call made before initDependencies runs would find it null.
     */
    @Inject
    public BasePresenter<StudentTestView> presenter;
    @BindView(R.id.button_container)
    public RelativeLayout button_container;
    @BindView(R.id.tv_test_name)
    public TextView tv_test_name;
    @BindView(R.id.tv_assignee_name)
    public TextView tv_assignee_name;
    @BindView(R.id.tv_test_time)
    public TextView tv_test_time;
    @BindView(R.id.tv_test_date)
    public TextView tv_test_date;
    @BindView(R.id.ll_online_label)
    public LinearLayout ll_online_label;
    @BindView(R.id.ll_offline_label)
    public LinearLayout ll_offline_label;
    @BindView(R.id.ll_practice_label)
    public LinearLayout ll_practice_label;
    @BindView(R.id.cvShareContent)
    public CardView cvShareContent;
    @BindView(R.id.ivBottomPoints)
    public ImageView ivBottomPoints;
    @BindView(R.id.tvMissingOut)
    public TextView tvMissingOut;
    @BindView(R.id.textRank)
    public TextView textRank;
    @BindView(R.id.tvRank)
    public TextView tvRank;
    @BindView(R.id.ivRank)
    public ImageView ivRank;
    @BindView(R.id.textPoints)
    public TextView textPoints;
    @BindView(R.id.rlWinPoints)
    public RelativeLayout rlWinPoints;
    @BindView(R.id.tvWinPoints)
    public TextView tvWinPoints;
    @BindView(R.id.ivWinPoints)
    public ImageView ivWinPoints;
    @BindView(R.id.tvHow)
    public TextView tvHow;
    @BindView(R.id.tvButtonPointsText)
    public TextView tvButtonPointsText;
    @BindView(R.id.rl_button_text)
    public RelativeLayout rl_button_text;
    @BindView(R.id.tv_challenges)
    public TextView tv_challenges;
    @BindView(R.id.ll_challenges_card)
    public CardView ll_challenges_card;
    @BindView(R.id.tv_label_result)
    public TextView tv_label_result;
    @BindView(R.id.ivPoints)
    public ImageView ivPoints;
    @BindView(R.id.tvPoints)
    public TextView tvPoints;
    @BindView(R.id.llPoints)
    public LinearLayout llPoints;
    @BindView(R.id.llRank)
    public LinearLayout llRank;
    @BindView(R.id.tvScoreboard)
    public TextView tvScoreboard;
    @BindView(R.id.ivNext)
    public ImageView ivNext;
    @BindView(R.id.rlBackgroundImage)
    public RelativeLayout rlBackgroundImage;
    @BindView(R.id.button)
    public Button button;
    /**
     * Not bound by ButterKnife: bindAttemptViews finds it inside cv_first_attempt_done.
     * setupTestInfo reads it, so bindAttemptViews must run first, which initData does.
     */
    public RelativeLayout rlStudentTestTime;
    @BindView(R.id.cvEmptyDone)
    public CardView cvEmptyDone;
    /**
     * Injected session source. Its getHash value is put into the peer-challenge URL in place of
     * the {hash} token before that web view opens.
     */
    @Inject
    public DataManager userSession;
    @BindView(R.id.tv_abt)
    public TextView tvAbsentTitle1;
    @BindView(R.id.tv_abs)
    public TextView tvAbsentTitle2;
    @BindView(R.id.tv_astt2)
    public TextView tvAbsentTitle3;
    @BindView(R.id.tvAbsentLabel)
    public TextView tvAbsentLabel;
    @BindView(R.id.ll_abs1)
    public LinearLayout llAbsent1;
    @BindView(R.id.ll_abs2)
    public LinearLayout llAbsent2;
    @BindView(R.id.ll_abst)
    public LinearLayout llAbsent3;
    @BindView(R.id.ivShare)
    public ImageView ivShare;
    @BindView(R.id.tvOrgName)
    public TextView tvOrgName;
    @BindView(R.id.tvFooterSubtitle)
    public TextView tvFooterSubtitle;
    @BindView(R.id.ivLogo)
    public ImageView ivLogo;
    @BindView(R.id.bgImage)
    public ImageView bgImage;
    @BindView(R.id.tvTitle1)
    public TextView tvTitle1;
    @BindView(R.id.tvTitle2)
    public TextView tvTitle2;
    @BindView(R.id.tvTitle3)
    public TextView tvTitle3;
    @BindView(R.id.tvTitle4)
    public TextView tvTitle4;
    @BindView(R.id.tvTitle5)
    public TextView tvTitle5;
    @BindView(R.id.tvTitle6)
    public TextView tvTitle6;
    @BindView(R.id.tvMaxMarks)
    public TextView tvMaxMarks;
    @BindView(R.id.tv_label_first_done)
    public TextView tv_label_first_done;
    @BindView(R.id.tv_label_last_done)
    public TextView tv_label_last_done;
    @BindView(R.id.cv_first_attempt_done)
    public View cv_first_attempt_done;
    @BindView(R.id.cv_last_attempt_done)
    public View cv_last_attempt_done;
    @BindView(R.id.ll_done_test)
    public LinearLayout ll_done_test;
    @BindView(R.id.ll_ongoing_test)
    public LinearLayout ll_ongoing_test;
    @BindView(R.id.tv_label_first_ongoing)
    public TextView tv_label_first_ongoing;
    @BindView(R.id.tv_label_last_ongoing)
    public TextView tv_label_last_ongoing;
    @BindView(R.id.cv_first_attempt_ongoing)
    public View cv_first_attempt_ongoing;
    @BindView(R.id.cv_last_attempt_ongoing)
    public View cv_last_attempt_ongoing;
    @BindView(R.id.tv_reattempt_left)
    public TextView tvReattemptsLeft;
    @BindView(R.id.btn_reattempt_test)
    public Button btnReattemptTest;
    @BindView(R.id.ll_attemps_left)
    public LinearLayout llAttemptsLeft;
    @BindView(R.id.clShareWhatsapp)
    public ConstraintLayout clShareWhatsapp;
    /**
     * Taken from the "param_batch_details" extra in onCreate. It supplies the batch id, code and
     * name for analytics, stats fetching and the peer-challenge title.
     */
    public BatchBaseModel batchModel;
    /**
     * Taken from the "param_test" extra in onCreate and changed in place afterwards: its three
     * time fields are rewritten on creation, and its attempt count is forced to 0 for parents in
     * showStats.
     */
    public TestBaseModel testModel;
    /**
     * Together with the attempted flag and the test type, this picks the ongoing layout over the
     * done layout in showStats.
     */
    public boolean isOngoing = false;

    @BindView(R.id.cv_sections_ongoing_first_attempt)
    public View cv_sections_ongoing_first_attempt;
    @BindView(R.id.cv_sections_ongoing_last_attempt)
    public View cv_sections_ongoing_last_attempt;
    @BindView(R.id.cv_sections_done_first_attempt)
    public View cv_sections_done_first_attempt;
    @BindView(R.id.cv_sections_done_last_attempt)
    public View cv_sections_done_last_attempt;

    @BindView(R.id.rv_sections_ongoing_first_attempt)
    public RecyclerView rv_sections_ongoing_first_attempt;
    @BindView(R.id.rv_sections_ongoing_last_attempt)
    public RecyclerView rv_sections_ongoing_last_attempt;
    @BindView(R.id.rv_sections_done_first_attempt)
    public RecyclerView rv_sections_done_first_attempt;
    @BindView(R.id.rv_sections_done_last_attempt)
    public RecyclerView rv_sections_done_last_attempt;

    @BindView(R.id.llShareWhatsAppButton)
    public LinearLayout llShareWhatsAppButton;
    @BindView(R.id.tv_share_whatsapp)
    public TextView tv_share_whatsapp;

    /**
     * These and the fields below live inside the included attempt cards and are filled by
     * bindAttemptViews. Each card reuses the same child ids, so each lookup has to be scoped to
     * its parent card.
     */
    public TextView tvFirstMaxMarks, tvHighestObtainedMarks, tvHighestMaxMarks, tvObtainedMarks, tvTestbookTimeTaken, tvTimeTaken;
    public TextView tvObtainedGrade, tvObtainedRank;
    public LinearLayout llDoneRank, llDoneHighScore, llTbTimeTaken, llDoneGrade;
    public TextView tvLastMaxMarks, tvLastObtainedMarks, tvLastTimeTaken, tvLastObtainedGrade, tvLastObtainedRank;

    public LinearLayout llLastDoneRank;
    public Button btnViewSolFirst, btnViewSolLast, btnViewSolOngoingFirst, btnViewSolOngoingLast;

    public TextView tvOngoingFirstMarks, tvOngoingFirstMaxMarks, tvOngoingFirstTimeTaken, tvOngoingFirstGrade;
    public TextView tvOngoingLastMarks, tvOngoingLastMaxMarks, tvOngoingLastTimeTaken, tvOngoingLastGrade;
    public LinearLayout llGradeOngoing;
    public TextView tvAvgGrade, tvAvgTimeTaken, tvLastAvgGrade, tvProjectedRank, tvLastRankLabel;

    /**
     * Logs the click with the batch and the remaining attempt count, then hands testModel to the
     * presenter to start the attempt. The analytics call sits in its own try/catch, so a failure
     * there (for example a null batchModel) is logged and does not stop presenter.attemptTest.
     */
    private void onTestAttemptClicked(View view) {
        try {
            HashMap<String, Object> vars = new HashMap<>();
            vars.put("ACTION", "Online test attempt click");
            vars.put("batchId", batchModel.getBatchId());
            vars.put("batchCode", batchModel.getBatchCode());
            vars.put("batchTestId", testModel.getBatchTestId());
            vars.put("noOfAttemptsLeft", testModel.getNumberOfAttempts());
            Analytics.INSTANCE.trackEvent(vars, StudentTestPerformanceActivity.this);
        } catch (Exception e) {
            FileUtils.logException(e);
        }
        presenter.attemptTest(testModel);
    }

    /**
     * Opens the batch-only leaderboard, keyed by the batch test id from testModel plus the test id
     * and row limit from the stats. showStats wires this only for offline tests whose stats test
     * id is not -1.
     */
    private void openLeaderboard(StudentTestStatsv2 stats, View view) {
        Intent i = new Intent(StudentTestPerformanceActivity.this, LeaderBoardActivity.class);
        i.putExtra("PARAM_BATCH_TEST_ID", testModel.getBatchTestId());
        i.putExtra("PARAM_TYPE", "TYPE_BATCH_ONLY");
        i.putExtra("PARAM_TEST_ID", stats.getTestId());
        i.putExtra("PARAM_LIMIT", stats.getLimit());
        startActivity(i);
    }

    /**
     * Opens the first attempt's solution page in the CMS web view. showStats sets this listener
     * only when the solution URL is non-empty.
     */
    private void openFirstDoneSolution(StudentTestStats statsModel, View view) {
        Intent intent = new Intent(StudentTestPerformanceActivity.this, CMSWebviewActivity.class);
        intent.putExtra("PARAM_CMS_URL", statsModel.getSolutionUrl());
        startActivity(intent);
    }

    /**
     * Opens the last attempt's solution page in the CMS web view. showStats attaches it whatever
     * the URL holds, but the button is hidden when the URL is empty.
     */
    private void openLastDoneSolution(StudentTestStats lastAttempt, View view) {
        Intent intent = new Intent(StudentTestPerformanceActivity.this, CMSWebviewActivity.class);
        intent.putExtra("PARAM_CMS_URL", lastAttempt.getSolutionUrl());
        startActivity(intent);
    }

    /**
     * Renders the on-screen score card into an image and shares it with the share message. The
     * route depends on the presenter's sharing settings: a true generic-share flag gives a plain
     * image share, anything else (including missing settings) goes through the WhatsApp-specific
     * share.
     */
    private void shareScoreCardOnWhatsapp(AppSharingData shareabilityData, View view) {
        trackTestEvent("shareability_share_on_whatsapp_score_card_click");
        // Width and height of 0 skip re-measuring in getViewBitmap, so the card's current
        // on-screen size is used. The card must already have been laid out with a non-zero size.
        Bitmap bitmap = getViewBitmap(cvShareContent, 0, 0);
        if (presenter.getSharingSettings() != null && CommonUtils.isTrue(presenter.getSharingSettings().getIsGenericShare())) {
            ShareUtils.instance.shareImage(bitmap, this, shareabilityData.getShareMessage());
        } else
            ShareUtils.instance.shareOnWhatsApp(StudentTestPerformanceActivity.this, new WhatsAppSharingContent(bitmap, shareabilityData.getShareMessage()));
    }

    /**
     * View callback for a test with nothing to show. The absent card's column titles depend on the
     * test type: practice hides the third column and names the second "time taken", online also
     * names the third "average time taken", and offline keeps the layout's own titles.
     */
    @Override
    public void showEmptyState(boolean marksUploaded) {
        cvEmptyDone.setVisibility(View.VISIBLE);
        if (testModel.getTestType() == Constants.TestType.Practice.getValue()) {
            llAbsent3.setVisibility(View.GONE);
            tvAbsentTitle2.setText(R.string.time_taken);
        } else if (testModel.getTestType() == Constants.TestType.Online.getValue()) {
            tvAbsentTitle2.setText(R.string.time_taken);
            tvAbsentTitle3.setText(R.string.avg_time_taken);
        }

        // The parent message takes precedence. For a student with marksUploaded true the label
        // keeps whatever text it already holds, but it is still made visible below.
        if (presenter.isParent()) {
            tvAbsentLabel.setText(R.string.your_ward_was_absent_in_this_test);
        } else if (!marksUploaded) {
            tvAbsentLabel.setText(R.string.marks_not_uploaded_yet);
        }

        tvAbsentLabel.setVisibility(View.VISIBLE);
    }

    /**
     * View callback that launches the chosen test runner and closes this screen in every branch.
     * PRO_PROFS tests go to the web test screen with request code 1324. Other tests use native
     * instructions when isNative is null or YES, and otherwise open the test URL in the CMS web
     * view.
     */
    @Override
    public void openTestLink(TestLinkModel.TestLink testLink, TestBaseModel test) {
        if (testLink.getOnlineTestType() == Constants.OnlineTestType.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(StudentTestPerformanceActivity.this, WebTestActivity.class).putExtra("PARAM_TEST", test)
                    .putExtra("PARAM_URL", testLink.getUrl()), 1324);
            finish();
        } else {
            // A null isNative counts as native. For example, null or YES opens
            // InstructionsActivity with the test id and CMS access token, and any other value
            // opens the URL in the web view.
            if (testLink.getIsNative() == null || testLink.getIsNative() == Constants.ConfigFlag.YES.getValue()) {
                startActivity(new Intent(StudentTestPerformanceActivity.this, InstructionsActivity.class)
                        .putExtra("PARAM_TEST_ID", testLink.getTestId())
                        .putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken()));
            } else {
                startActivity(new Intent(StudentTestPerformanceActivity.this, CMSWebviewActivity.class)
                        .putExtra("PARAM_CMS_URL", testLink.getUrl()));
            }
            finish();
        }
    }

    /**
     * Sends a named event through AnalyticsTracker, tagged with the batch test id and a fixed
     * screen name. Any exception, such as a null testModel, is logged and swallowed so that UI
     * actions continue.
     */
    public final void trackTestEvent(String eventName) {
        try {
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("test_id", testModel.getBatchTestId());
            prop.put("screen_name", "test_stats_screen");
            AnalyticsTracker.INSTANCE.trackEvent(eventName, prop, this);
        } catch (Exception e) {
            FileUtils.logException(e);
        }
    }

    /**
     * Shows a bottom sheet with the outcome numbers for a won, lost or unattempted challenge. Both
     * the close icon and the apply button only dismiss the sheet.
     */
    public final void showChallengeWorkBottomSheet(int won, int lost, int notAttempted) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        // Inflated with no parent, so the root's layout params come from the bottom sheet once it
        // becomes the content view.
        View view = getLayoutInflater().inflate(R.layout.layout_challenge_work_bottom_sheet, null);
        Button tvApply = view.findViewById(R.id.tv_apply);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        TextView tvWon = view.findViewById(R.id.tvWon);
        TextView tvLost = view.findViewById(R.id.tvLost);
        TextView tvNotAttempted = view.findViewById(R.id.tvNotAttempted);
        tvWon.setText(String.valueOf(won));
        tvLost.setText(String.valueOf(lost));
        tvNotAttempted.setText(String.valueOf(notAttempted));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * The CutPasteId lint is suppressed because the same ids (tv_max_marks, tv_time_taken,
     * btn_view_sol and others) are looked up on purpose in different parent cards. Each lookup is
     * scoped to its card, so, for example, tvFirstMaxMarks and tvLastMaxMarks are different views.
     * This method must run before setupTestInfo and showStats, which read these fields.
     */
    @SuppressLint("CutPasteId")
    public final void bindAttemptViews() {
        tvFirstMaxMarks = cv_first_attempt_done.findViewById(R.id.tv_max_marks);

        tvHighestObtainedMarks = cv_first_attempt_done.findViewById(R.id.tv_highest_obtained_marks);
        tvHighestMaxMarks = cv_first_attempt_done.findViewById(R.id.tv_highest_max_marks);

        tvTimeTaken = cv_first_attempt_done.findViewById(R.id.tv_time_taken);
        tvTestbookTimeTaken = cv_first_attempt_done.findViewById(R.id.tv_testbook_time_taken);
        tvAvgTimeTaken = cv_first_attempt_done.findViewById(R.id.tv_avg_time_taken);

        tvObtainedGrade = cv_first_attempt_done.findViewById(R.id.tv_obtained_grade);
        tvAvgGrade = cv_first_attempt_done.findViewById(R.id.tv_avg_grade);
        btnViewSolFirst = cv_first_attempt_done.findViewById(R.id.btn_view_sol);

        tvObtainedMarks = cv_first_attempt_done.findViewById(R.id.tv_obtained_marks);
        rlStudentTestTime = cv_first_attempt_done.findViewById(R.id.rl_student_test_time);
        llDoneRank = cv_first_attempt_done.findViewById(R.id.ll_done_rank);
        tvObtainedRank = cv_first_attempt_done.findViewById(R.id.tv_obtained_rank);
        llDoneHighScore = cv_first_attempt_done.findViewById(R.id.ll_done_high_score);
        llTbTimeTaken = cv_first_attempt_done.findViewById(R.id.ll_tb_time_taken);
        llDoneGrade = cv_first_attempt_done.findViewById(R.id.ll_done_grade);

        // The last-attempt done card also holds the projected-rank text and the rank label, which
        // showStats fills only when both attempts exist.
        tvLastMaxMarks = cv_last_attempt_done.findViewById(R.id.tv_max_marks);
        tvLastTimeTaken = cv_last_attempt_done.findViewById(R.id.tv_time_taken);
        tvLastObtainedGrade = cv_last_attempt_done.findViewById(R.id.tv_obtained_grade);
        tvLastAvgGrade = cv_last_attempt_done.findViewById(R.id.tv_avg_grade);
        btnViewSolLast = cv_last_attempt_done.findViewById(R.id.btn_view_sol);

        tvLastObtainedMarks = cv_last_attempt_done.findViewById(R.id.tv_obtained_marks);
        tvProjectedRank = cv_last_attempt_done.findViewById(R.id.tv_obtained_rank_projected);
        tvLastRankLabel = cv_last_attempt_done.findViewById(R.id.tv_rank_label);
        llLastDoneRank = cv_last_attempt_done.findViewById(R.id.ll_done_rank);
        tvLastObtainedRank = cv_last_attempt_done.findViewById(R.id.tv_obtained_rank);

        // The ongoing cards use a separate id set with the _ongoing suffix. Only the first ongoing
        // card exposes a grade row (llGradeOngoing), which is hidden for TB_CMS tests.
        tvOngoingFirstMarks = cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        tvOngoingFirstMaxMarks = cv_first_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);
        tvOngoingFirstTimeTaken = cv_first_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        tvOngoingFirstGrade = cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        btnViewSolOngoingFirst = cv_first_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);
        llGradeOngoing = cv_first_attempt_ongoing.findViewById(R.id.ll_grade_ongoing);

        tvOngoingLastMarks = cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        tvOngoingLastMaxMarks = cv_last_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);
        tvOngoingLastTimeTaken = cv_last_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        tvOngoingLastGrade = cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        btnViewSolOngoingLast = cv_last_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);
    }

    /**
     * Section rows report back here. It behaves like the system back button.
     */
    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    /**
     * Only request code 1231, used when the peer-challenge web view is launched from the challenge
     * button, triggers a stats refetch. Other results, including 1324 from the web test, are
     * passed to super and otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fetching again lets the challenge cards and scores reflect whatever changed in the
        // peer-challenge flow.
        if (requestCode == 1231)
            presenter.fetchTestStats(testModel.getBatchTestId(), batchModel.getBatchCode());
    }

    /**
     * Fills three independent challenge areas from the stats: the scoreboard summary card, the
     * "challenge friends" button (secondFooter) and the "can win" points strip (firstFooter). Each
     * one is hidden when its input is null. Click handlers log a batch analytics event before
     * acting.
     */
    public final void bindChallengeCards(ScoreBoardSummary summaryObject, FooterCard firstFooter, FooterCard secondFooter) {
        // When the summary exists but its scoreboard card is null, the title and card are shown
        // with whatever inner views they held before.
        if (summaryObject != null) {
            tv_challenges.setVisibility(View.VISIBLE);
            ll_challenges_card.setVisibility(View.VISIBLE);
            tv_challenges.setText(summaryObject.getTitle());
            ScoreBoardCard scoreBoardCard = summaryObject.getScoreboardCard();
            if (scoreBoardCard != null) {
                // With neither info block present, the card shows the "missing out" heading and a
                // scoreboard CTA. Otherwise it shows the rank block and the points block, each only
                // when its info block is present.
                if (scoreBoardCard.getInfo() == null && scoreBoardCard.getInfo2() == null) {
                    rlWinPoints.setVisibility(View.GONE);
                    tvScoreboard.setVisibility(View.VISIBLE);
                    llRank.setVisibility(View.GONE);
                    llPoints.setVisibility(View.GONE);
                    tvMissingOut.setVisibility(View.VISIBLE);
                    tvMissingOut.setText(scoreBoardCard.getHeading());
                    ViewUtils.setTextColor(tvMissingOut, scoreBoardCard.getHeadingColor(), "#009AE0");
                    ViewUtils.setBackgroundImage(rlBackgroundImage, scoreBoardCard.getBackgroundUrl());
                    // This branch reads the CTA without a null check, so it expects the server to
                    // send a CTA whenever both info blocks are missing.
                    tvScoreboard.setText(scoreBoardCard.getCta().getText());
                    ViewUtils.setTextColor(tvScoreboard, scoreBoardCard.getCta().getTextColor(), "#009AE0");
                    tvScoreboard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackBatchScreenEvent("Scoreboard click", batchModel);
                            if (scoreBoardCard.getCta().getDeeplink() != null) {
                                DeeplinkModel deeplinkModel = scoreBoardCard.getCta().getDeeplink();
                                DeeplinkHandler.INSTANCE.openDeeplink(StudentTestPerformanceActivity.this, deeplinkModel, null);
                            }
                        }
                    });
                } else {
                    // Rank comes from the first info block and points from the second. For
                    // example, info present and info2 null shows only the rank row.
                    tvScoreboard.setVisibility(View.GONE);
                    llRank.setVisibility(scoreBoardCard.getInfo() != null ? View.VISIBLE : View.GONE);
                    if (scoreBoardCard.getInfo() != null) {
                        ViewUtils.loadImage(ivRank, scoreBoardCard.getInfo().getIcon(), ContextCompat.getDrawable(this, R.drawable.ic_rank));
                        tvRank.setText(scoreBoardCard.getInfo().getSubHeading());
                        textRank.setText(scoreBoardCard.getInfo().getHeading());
                    }
                    llPoints.setVisibility(scoreBoardCard.getInfo2() != null ? View.VISIBLE : View.GONE);
                    if (scoreBoardCard.getInfo2() != null) {
                        ViewUtils.loadImage(ivPoints, scoreBoardCard.getInfo2().getIcon(), ContextCompat.getDrawable(this, R.drawable.ic_price_cut));
                        tvPoints.setText(scoreBoardCard.getInfo2().getSubHeading());
                        textPoints.setText(scoreBoardCard.getInfo2().getHeading());
                    }
                    // The footer strip is separate from the info blocks. Its left and right icons
                    // fall back to local drawables when the URLs are missing, and its text colour
                    // defaults to black.
                    if (scoreBoardCard.getFooter() != null) {
                        rlWinPoints.setVisibility(View.VISIBLE);
                        ViewUtils.loadImage(ivBottomPoints, scoreBoardCard.getFooter().getLeftIcon(), ContextCompat.getDrawable(this, R.drawable.ic_flag_circle));
                        ViewUtils.loadImage(ivNext, scoreBoardCard.getFooter().getRightIcon(), ContextCompat.getDrawable(this, R.drawable.ic_navigate_next_black));
                        tvWinPoints.setText(scoreBoardCard.getFooter().getText());
                        ViewUtils.setTextColor(tvWinPoints, scoreBoardCard.getFooter().getTextColor(), "#000000");
                        rlWinPoints.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                trackBatchScreenEvent("View all challenges click", batchModel);
                                if (scoreBoardCard.getFooter().getDeeplink() != null) {
                                    DeeplinkModel deeplinkModel = scoreBoardCard.getFooter().getDeeplink();
                                    DeeplinkHandler.INSTANCE.openDeeplink(StudentTestPerformanceActivity.this, deeplinkModel, null);
                                }
                            }
                        });
                    } else
                        rlWinPoints.setVisibility(View.GONE);
                }
            }
        } else {
            // Without a summary, the title and card are hidden, while the two footers below are
            // still handled on their own.
            tv_challenges.setVisibility(View.GONE);
            ll_challenges_card.setVisibility(View.GONE);
        }
        // The button opens the peer-challenge web view for result, so onActivityResult can refetch
        // stats on return.
        if (secondFooter != null) {
            button_container.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setText(secondFooter.getText());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackBatchScreenEvent("Challenge more friends click", batchModel);
                    if (secondFooter.getDeeplink() != null) {
                        // The URL comes from the deeplink's first parameter, not from a deeplink
                        // handler. A {hash} placeholder is replaced with the session hash, for
                        // example "…?u={hash}" becomes "…?u=" plus that hash.
                        String url = secondFooter.getDeeplink().getParamOne();
                        if (url != null && url.contains("{hash}")) {
                            url = url.replace("{hash}", userSession.getHash());
                        }
                        Intent intent = new Intent(StudentTestPerformanceActivity.this, PeerChallengeWebViewActivity.class);
                        intent.putExtra("PARAM_URL", url);
                        intent.putExtra("PARAM_TEST_NAME", testModel.getTestName());
                        intent.putExtra("PARAM_TITLE", batchModel.getName());
                        // Request code 1231 is the one onActivityResult checks before refetching.
                        startActivityForResult(intent, 1231);
                    }
                }
            });
        } else {
            button_container.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }
        // The "how it works" link appears only when the footer carries a How block. It opens the
        // bottom sheet with the won, lost and not-attempted counts.
        if (firstFooter != null) {
            rl_button_text.setVisibility(View.VISIBLE);
            ViewUtils.loadImage(ivWinPoints, firstFooter.getLeftIcon(), ContextCompat.getDrawable(this, R.drawable.ic_win_points));
            tvButtonPointsText.setText(firstFooter.getText());
            ViewUtils.setTextColor(tvButtonPointsText, firstFooter.getTextColor(), "#000000");
            if (firstFooter.getHow() != null) {
                tvHow.setVisibility(View.VISIBLE);
                tvHow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackBatchScreenEvent("How challenge works click", batchModel);
                        showChallengeWorkBottomSheet(firstFooter.getHow().getIfWon(), firstFooter.getHow().getIfLost(), firstFooter.getHow().getWhenNotAttempted());
                    }
                });
            } else
                tvHow.setVisibility(View.GONE);
        } else
            rl_button_text.setVisibility(View.GONE);
    }

    /**
     * Both parcelable extras are required. If either is missing, the screen shows an error toast
     * and closes before any injection or binding, so no other method runs against null models.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_test_performance);
        if (getIntent() != null && getIntent().getParcelableExtra("param_test") != null && getIntent().getParcelableExtra("param_batch_details") != null) {
            testModel = getIntent().getParcelableExtra("param_test");
            // The start, end and result times are rewritten before anything reads them.
            // setupTestInfo later passes the start and end times to presenter.formatTime.
            testModel.setStartTime(formatDateString(testModel.getStartTime()));
            testModel.setEndTime(formatDateString(testModel.getEndTime()));
            testModel.setResultTime(formatDateString(testModel.getResultTime()));
            batchModel = getIntent().getParcelableExtra("param_batch_details");
            isOngoing = getIntent().getBooleanExtra(PARAM_IS_ONGOING, false);
            // Order matters: injection and view binding must finish before initData touches the
            // presenter or any bound view.
            initDependencies();
            initData();
        } else {
            showToast(R.string.error_showing_stats_exclamation_try_again);
            finish();
        }
    }

    /**
     * Runs the timestamp through DateUtils' converter with the same ISO-8601 UTC pattern on both
     * sides, for example "2021-03-05T10:00:00.000Z". The result is whatever the converter returns
     * for that input.
     */
    public final String formatDateString(String oldStringDate) {
        return DateUtils.dateFormatter.convertFormat(oldStringDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    public final void initDependencies() {
        getActivityComponent().inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    /**
     * The back arrow in this toolbar reports android.R.id.home, which onOptionsItemSelected
     * handles by finishing.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.test_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Fills the header from testModel: name, tutor, a type badge and a time line. The student-time
     * row inside the first done card is hidden for offline tests and for TB_CMS tests.
     */
    public final void setupTestInfo() {
        if (testModel.getTestType() == Constants.TestType.Offline.getValue()
                || testModel.getOnlineTestType() == Constants.OnlineTestType.TB_CMS.getValue()) {
            rlStudentTestTime.setVisibility(View.GONE);
        } else {
            rlStudentTestTime.setVisibility(View.VISIBLE);
        }
        tv_test_name.setText(testModel.getTestName());
        tv_assignee_name.setText(getString(R.string.by_person, testModel.getTutorName()));
        tv_test_date.setVisibility(View.GONE);
        // Exactly one badge shows when the test type matches one of the three known values; any
        // other type shows none.
        ll_online_label.setVisibility(CommonUtils.getVisibility(testModel.getTestType() == Constants.TestType.Online.getValue()));
        ll_offline_label.setVisibility(CommonUtils.getVisibility(testModel.getTestType() == Constants.TestType.Offline.getValue()));
        ll_practice_label.setVisibility(CommonUtils.getVisibility(testModel.getTestType() == Constants.TestType.Practice.getValue()));
        // Online or practice CMS tests (CLP_CMS or TB_CMS) show a start-to-end range. Other online
        // or practice tests show only the end time, and every other type shows only the start
        // time.
        if (testModel.getTestType() == Constants.TestType.Online.getValue() || testModel.getTestType() == Constants.TestType.Practice.getValue()) {
            if (testModel.getOnlineTestType() == Constants.OnlineTestType.CLP_CMS.getValue() || testModel.getOnlineTestType() == Constants.OnlineTestType.TB_CMS.getValue()) {
                tv_test_time.setText(getString(R.string.label_xs_to_xs, presenter.formatTime(testModel.getStartTime()), presenter.formatTime(testModel.getEndTime())));
            } else {
                tv_test_time.setText(getString(R.string.label_ends_at_xs, presenter.formatTime(testModel.getEndTime())));
            }
        } else {
            tv_test_time.setText(getString(R.string.label_starts_at_xs, presenter.formatTime(testModel.getStartTime())));
        }
    }

    /**
     * Startup sequence after injection: bind the card children, set up the toolbar and header,
     * then ask for stats. The results arrive later in showStats.
     */
    public final void initData() {
        bindAttemptViews();
        setupToolbar();
        setupTestInfo();
        presenter.fetchTestStats(testModel.getBatchTestId(), batchModel.getBatchCode());
    }

    /**
     * Main render callback. The challenge cards are bound first. Then either the ongoing layout or
     * the done layout is filled from the first and last attempts, then the share card is filled,
     * and finally the empty state is shown when the response carries nothing.
     */
    @Override
    public void showStats(StudentTestStatsv2 details) {
        bindChallengeCards(details.getChallengesCard(), details.getCanWinCard(), details.getChallengeFriendCTA());
        StudentTestStats firstAttemptDetails = details.getFirstAttempt();
        StudentTestStats lastAttemptDetails = details.getLastAttempt();

        // The result label is shown only when the server sends non-empty text.
        if (StringUtils.isNotEmpty(details.getResultLabel())) {
            tv_label_result.setText(details.getResultLabel());
            tv_label_result.setVisibility(View.VISIBLE);
        } else
            tv_label_result.setVisibility(View.GONE);

        // The ongoing layout needs all three: the screen was opened as ongoing, the test is marked
        // attempted, and it is an online or practice test. An ongoing offline test or an
        // unattempted online test falls through to the done layout.
        if (isOngoing && testModel != null && testModel.getIsAttempted() == Constants.ConfigFlag.YES.getValue()
                && (testModel.getTestType() == Constants.TestType.Online.getValue() || testModel.getTestType() == Constants.TestType.Practice.getValue())) {
            ll_ongoing_test.setVisibility(View.VISIBLE);
            ll_done_test.setVisibility(View.GONE);
            tv_label_first_done.setVisibility(View.GONE);
            tv_label_last_done.setVisibility(View.GONE);
            if (firstAttemptDetails != null) {
                cv_first_attempt_ongoing.setVisibility(View.VISIBLE);
                // A null scored mark means the student was absent. The marks slot then reads
                // "absent", the max marks are hidden and the grade is "-", while time taken and
                // the solution button are still filled below.
                if (firstAttemptDetails.getScoredMarks() == null) {
                    tvOngoingFirstMarks.setText(R.string.absent);
                    tvOngoingFirstMaxMarks.setVisibility(View.GONE);
                    tvOngoingFirstGrade.setText("-");
                } else {
                    // Marks use two decimals in the device locale, so 45.5 out of 100 shows as
                    // "45.50" and " /100.00". A missing max gives " / -".
                    tvOngoingFirstMarks.setText(String.format(Locale.getDefault(), "%.2f", firstAttemptDetails.getScoredMarks()));
                    if (firstAttemptDetails.getMaxMarks() != null)
                        tvOngoingFirstMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", firstAttemptDetails.getMaxMarks()));
                    else
                        tvOngoingFirstMaxMarks.setText(" / -");
                    if (CommonUtils.isNotEmpty(firstAttemptDetails.getStudentObtainedGrade())) {
                        tvOngoingFirstGrade.setText(firstAttemptDetails.getStudentObtainedGrade().toUpperCase());
                    } else
                        tvOngoingFirstGrade.setText("-");
                }
                if (CommonUtils.isNotEmpty(firstAttemptDetails.getStudentTimeTaken()))
                    tvOngoingFirstTimeTaken.setText(String.valueOf(StringUtils.formatTimeTaken(firstAttemptDetails.getStudentTimeTaken(), this)));
                else tvOngoingFirstTimeTaken.setText("-");
                if (TextUtils.isEmpty(firstAttemptDetails.getSolutionUrl()))
                    btnViewSolOngoingFirst.setVisibility(View.GONE);
                else btnViewSolOngoingFirst.setVisibility(View.VISIBLE);
                btnViewSolOngoingFirst.setOnClickListener(view -> openOngoingFirstSolution(firstAttemptDetails, view));
                if (firstAttemptDetails.getSectionsList() != null && firstAttemptDetails.getSectionsList().size() > 0) {
                    cv_sections_ongoing_first_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, firstAttemptDetails.getSectionsList(), false, true, this);
                    rv_sections_ongoing_first_attempt.setAdapter(adapter);
                } else
                    cv_sections_ongoing_first_attempt.setVisibility(View.GONE);
                // The grade row of the first ongoing card is hidden for TB_CMS tests.
                llGradeOngoing.setVisibility(CommonUtils.getVisibility(testModel.getOnlineTestType() != Constants.OnlineTestType.TB_CMS.getValue()));
            } else {
                cv_first_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_first_attempt.setVisibility(View.GONE);
            }
            // The "first" and "last" labels appear only when a last attempt exists, so a single
            // attempt shows an unlabelled card.
            if (lastAttemptDetails != null) {
                tv_label_first_ongoing.setVisibility(View.VISIBLE);
                tv_label_last_ongoing.setVisibility(View.VISIBLE);

                cv_last_attempt_ongoing.setVisibility(View.VISIBLE);
                if (lastAttemptDetails.getScoredMarks() == null) {
                    tvOngoingLastMarks.setText(R.string.absent);
                    tvOngoingLastMaxMarks.setVisibility(View.GONE);
                    tvOngoingLastGrade.setText("-");
                } else {
                    tvOngoingLastMarks.setText(String.format(Locale.getDefault(), "%.2f", lastAttemptDetails.getScoredMarks()));
                    if (lastAttemptDetails.getMaxMarks() != null)
                        tvOngoingLastMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", lastAttemptDetails.getMaxMarks()));
                    else
                        tvOngoingLastMaxMarks.setText(" / -");
                    if (StringUtils.isNotEmpty(lastAttemptDetails.getStudentObtainedGrade()))
                        tvOngoingLastGrade.setText(lastAttemptDetails.getStudentObtainedGrade().toUpperCase());
                    else
                        tvOngoingLastGrade.setText("-");
                }
                if (StringUtils.isNotEmpty(lastAttemptDetails.getStudentTimeTaken()))
                    tvOngoingLastTimeTaken.setText(String.valueOf(StringUtils.formatTimeTaken(lastAttemptDetails.getStudentTimeTaken(), this)));
                else
                    tvOngoingLastTimeTaken.setText("-");

                if (TextUtils.isEmpty(lastAttemptDetails.getSolutionUrl()))
                    btnViewSolOngoingLast.setVisibility(View.GONE);
                else
                    btnViewSolOngoingLast.setVisibility(View.VISIBLE);
                btnViewSolOngoingLast.setOnClickListener(view -> openOngoingLastSolution(lastAttemptDetails, view));
                if (lastAttemptDetails.getSectionsList() != null && lastAttemptDetails.getSectionsList().size() > 0) {
                    cv_sections_ongoing_last_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, lastAttemptDetails.getSectionsList(), false, true, this);
                    rv_sections_ongoing_last_attempt.setAdapter(adapter);
                } else
                    cv_sections_ongoing_last_attempt.setVisibility(View.GONE);

            } else {
                cv_last_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                tv_label_first_ongoing.setVisibility(View.GONE);
                tv_label_last_ongoing.setVisibility(View.GONE);
            }
            // The button starts out INVISIBLE so it keeps its space. The branches below then show
            // it, or hide it fully with GONE.
            btnReattemptTest.setVisibility(View.INVISIBLE);
            // Parents never get to reattempt: forcing the count to 0 sends them into the "no
            // attempts left" branch below. This changes the shared testModel.
            if (presenter.isParent()) {
                testModel.setNumberOfAttempts(0L);
            }
            if (testModel.getNumberOfAttempts() == -1) {// -1: no limit on attempts
                llAttemptsLeft.setVisibility(View.GONE);
                btnReattemptTest.setVisibility(View.VISIBLE);
                btnReattemptTest.setText(R.string.label_reattempt_test);
            } else {
                // A count of 0 hides both the button and the message. Any other non -1 count, for
                // example 2, shows "you have 2 attempts" with the button.
                if (testModel.getNumberOfAttempts() == 0) {
                    btnReattemptTest.setVisibility(View.GONE);
                    llAttemptsLeft.setVisibility(View.GONE);
                } else {
                    llAttemptsLeft.setVisibility(View.VISIBLE);
                    tvReattemptsLeft.setVisibility(View.VISIBLE);
                    tvReattemptsLeft.setText(getString(R.string.label_msg_you_have_x_attempt_before_deadline, testModel.getNumberOfAttempts()));
                    btnReattemptTest.setVisibility(View.VISIBLE);
                    btnReattemptTest.setText(R.string.label_reattempt_test);
                }
            }
            // The click logs analytics and asks the presenter to start a new attempt with the
            // current testModel.
            btnReattemptTest.setOnClickListener(view -> onTestAttemptClicked(view));
        } else {
            // Done layout: the ongoing labels and the attempts-left box are hidden, and the first
            // and last done cards are filled on their own terms.
            ll_ongoing_test.setVisibility(View.GONE);
            ll_done_test.setVisibility(View.VISIBLE);
            tv_label_first_ongoing.setVisibility(View.GONE);
            tv_label_last_ongoing.setVisibility(View.GONE);
            llAttemptsLeft.setVisibility(View.GONE);
            if (firstAttemptDetails != null) {
                cv_first_attempt_done.setVisibility(View.VISIBLE);
                if (firstAttemptDetails.getScoredMarks() == null) {
                    tvObtainedMarks.setText(R.string.absent);
                    tvFirstMaxMarks.setVisibility(View.GONE);
                    tvObtainedGrade.setText("-");
                } else {
                    tvObtainedMarks.setText(String.format(Locale.getDefault(), "%.2f", firstAttemptDetails.getScoredMarks()));
                    if (firstAttemptDetails.getMaxMarks() != null)
                        tvFirstMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", firstAttemptDetails.getMaxMarks()));
                    else
                        tvFirstMaxMarks.setText(" / -");
                    if (StringUtils.isNotEmpty(firstAttemptDetails.getStudentObtainedGrade()))
                        tvObtainedGrade.setText(firstAttemptDetails.getStudentObtainedGrade().toUpperCase());
                    else
                        tvObtainedGrade.setText("-");
                }

                // A rank of 0 means no rank was given. The rank row is then hidden, and the
                // shared-card rank and the projected-rank logic also skip it.
                if (firstAttemptDetails.getRank() != 0) {
                    llDoneRank.setVisibility(View.VISIBLE);
                    tvObtainedRank.setText(String.valueOf(firstAttemptDetails.getRank()));
                } else {
                    llDoneRank.setVisibility(View.GONE);
                    tvObtainedRank.setText("-");
                }

                if (firstAttemptDetails.getMaxScoredMarks() != null)
                    tvHighestObtainedMarks.setText(String.format(Locale.getDefault(), "%.2f", firstAttemptDetails.getMaxScoredMarks()));
                else
                    tvHighestObtainedMarks.setText("-");
                if (firstAttemptDetails.getMaxMarks() != null)
                    tvHighestMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", firstAttemptDetails.getMaxMarks()));
                else
                    tvHighestMaxMarks.setText(" /-");

                if (CommonUtils.isNotEmpty(firstAttemptDetails.getStudentTimeTaken())) {
                    tvTimeTaken.setText(StringUtils.formatTimeTaken(firstAttemptDetails.getStudentTimeTaken(), this));
                } else
                    tvTimeTaken.setText("-");
                if (CommonUtils.isNotEmpty(firstAttemptDetails.getAvgTimeTaken()))
                    tvAvgTimeTaken.setText(String.valueOf(StringUtils.formatTimeTaken(firstAttemptDetails.getAvgTimeTaken(), this)));
                else
                    tvAvgTimeTaken.setText("-");
                if (CommonUtils.isNotEmpty(firstAttemptDetails.getAvgGrade()))
                    tvAvgGrade.setText(firstAttemptDetails.getAvgGrade().toUpperCase());
                else
                    tvAvgGrade.setText("-");
                // For offline tests the first card's button turns into a leaderboard link, visible
                // only when a rank exists. The click is attached only when the stats test id is
                // not -1, so a visible button may do nothing.
                if (testModel.getTestType() == Constants.TestType.Offline.getValue()) {
                    if (firstAttemptDetails.getRank() == 0)
                        btnViewSolFirst.setVisibility(View.GONE);
                    else btnViewSolFirst.setVisibility(View.VISIBLE);
                    btnViewSolFirst.setText(R.string.label_view_leaderboard);
                    if (details.getTestId() != -1)
                        btnViewSolFirst.setOnClickListener(view -> openLeaderboard(details, view));
                } else {
                    if (TextUtils.isEmpty(firstAttemptDetails.getSolutionUrl()))
                        btnViewSolFirst.setVisibility(View.GONE);
                    else {
                        btnViewSolFirst.setVisibility(View.VISIBLE);
                        btnViewSolFirst.setOnClickListener(view -> openFirstDoneSolution(firstAttemptDetails, view));
                    }
                }
                if (firstAttemptDetails.getSectionsList() != null && firstAttemptDetails.getSectionsList().size() > 0) {
                    cv_sections_done_first_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, firstAttemptDetails.getSectionsList(), false, true, this);
                    rv_sections_done_first_attempt.setAdapter(adapter);
                } else
                    cv_sections_done_first_attempt.setVisibility(View.GONE);
                // For TB_CMS tests the llTbTimeTaken row is shown only when an average time
                // exists, and the grade and high-score rows are hidden. Other online types keep
                // the layout's defaults for these rows.
                if (testModel.getOnlineTestType() == Constants.OnlineTestType.TB_CMS.getValue()) {
                    llTbTimeTaken.setVisibility(CommonUtils.getVisibility(CommonUtils.isNotEmpty(firstAttemptDetails.getAvgTimeTaken())));
                    llDoneGrade.setVisibility(View.GONE);
                    llDoneHighScore.setVisibility(View.GONE);
                }
            } else {
                cv_first_attempt_done.setVisibility(View.GONE);
                cv_sections_done_first_attempt.setVisibility(View.GONE);
            }

            // As in the ongoing layout, the first and last labels appear only when a second
            // attempt exists.
            if (lastAttemptDetails != null) {
                cv_last_attempt_done.setVisibility(View.VISIBLE);
                tv_label_first_done.setVisibility(View.VISIBLE);
                tv_label_last_done.setVisibility(View.VISIBLE);
                if (lastAttemptDetails.getScoredMarks() == null) {
                    tvLastObtainedMarks.setText(R.string.absent);
                    tvLastMaxMarks.setVisibility(View.GONE);
                    tvLastObtainedGrade.setText("-");
                } else {
                    tvLastObtainedMarks.setText(String.format(Locale.getDefault(), "%.2f", lastAttemptDetails.getScoredMarks()));
                    if (lastAttemptDetails.getMaxMarks() != null)
                        tvLastMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", lastAttemptDetails.getMaxMarks()));
                    else
                        tvLastMaxMarks.setText(" / -");
                    if (StringUtils.isNotEmpty(lastAttemptDetails.getStudentObtainedGrade()))
                        tvLastObtainedGrade.setText(lastAttemptDetails.getStudentObtainedGrade().toUpperCase());
                    else
                        tvLastObtainedGrade.setText("-");
                }
                if (StringUtils.isNotEmpty(lastAttemptDetails.getStudentTimeTaken())) {
                    tvLastTimeTaken.setText(String.valueOf(StringUtils.formatTimeTaken(lastAttemptDetails.getStudentTimeTaken(), this)));
                } else
                    tvLastTimeTaken.setText("-");

                if (StringUtils.isNotEmpty(lastAttemptDetails.getAvgGrade()))
                    tvLastAvgGrade.setText(lastAttemptDetails.getAvgGrade().toUpperCase());
                else
                    tvLastAvgGrade.setText("-");
                if (TextUtils.isEmpty(lastAttemptDetails.getSolutionUrl()))
                    btnViewSolLast.setVisibility(View.GONE);
                else
                    btnViewSolLast.setVisibility(View.VISIBLE);

                // Same rule as the first card: a rank of 0 hides the rank row and writes "-".
                if (lastAttemptDetails.getRank() != 0) {
                    llLastDoneRank.setVisibility(View.VISIBLE);
                    tvLastObtainedRank.setText(String.valueOf(lastAttemptDetails.getRank()));
                } else {
                    llLastDoneRank.setVisibility(View.GONE);
                    tvLastObtainedRank.setText("-");
                }

                btnViewSolLast.setOnClickListener(view -> openLastDoneSolution(lastAttemptDetails, view));
                if (lastAttemptDetails.getSectionsList() != null && lastAttemptDetails.getSectionsList().size() > 0) {
                    cv_sections_done_last_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, lastAttemptDetails.getSectionsList(), false, true, this);
                    rv_sections_done_last_attempt.setAdapter(adapter);
                } else
                    cv_sections_done_last_attempt.setVisibility(View.GONE);
            } else {
                cv_last_attempt_done.setVisibility(View.GONE);
                cv_sections_done_last_attempt.setVisibility(View.GONE);
                tv_label_first_done.setVisibility(View.GONE);
                tv_label_last_done.setVisibility(View.GONE);
            }

            // The projected rank compares the two attempts and needs both to have a non-zero rank.
            // If either is 0, the label still reads "projected rank" but the value view keeps its
            // layout state.
            if (firstAttemptDetails != null && lastAttemptDetails != null) {
                try {
                    tvLastRankLabel.setText(R.string.projected_rank);
                    if (firstAttemptDetails.getRank() != 0 && lastAttemptDetails.getRank() != 0) {
                        tvProjectedRank.setVisibility(View.VISIBLE);
                        // A lower rank number is better, so a positive difference is an
                        // improvement. First rank 12 and last rank 8 give 4 with an up arrow.
                        // First 5 and last 9 give -4, shown as "4" with a down arrow.
                        int rankDiff = firstAttemptDetails.getRank() - lastAttemptDetails.getRank();
                        if (rankDiff > 0) {
                            tvProjectedRank.setText(String.valueOf(rankDiff));
                            tvProjectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                        } else if (rankDiff != 0) {
                            // When the ranks are equal the difference is 0: the view is visible
                            // but its text and arrow are left unchanged.
                            tvProjectedRank.setText(String.valueOf((-1) * rankDiff));
                            tvProjectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        }
                    }
                } catch (Exception e) {
                    tvProjectedRank.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            // The reattempt button is never offered in the done layout. INVISIBLE keeps its space
            // in the layout.
            btnReattemptTest.setVisibility(View.INVISIBLE);
        }

        // The share card only appears when the response carries sharing data. That card
        // (cvShareContent) is what gets captured as an image on share.
        AppSharingData shareabilityData = details.getShareabilityData();
        if (shareabilityData != null) {
            // The button's look (generic share or WhatsApp) follows the data manager's
            // generic-share flag. The action taken on click is chosen separately in
            // shareScoreCardOnWhatsapp from the presenter's sharing settings.
            if (presenter.getDataManager().getGenericShareFlag() == Constants.ConfigFlag.YES.getValue()) {
                llShareWhatsAppButton.setBackground(ContextCompat.getDrawable(StudentTestPerformanceActivity.this, R.drawable.bg_btn_primary));
                ivShare.setImageResource(R.drawable.ic_share_white);
                tv_share_whatsapp.setText(getString(R.string.share));
            } else {
                llShareWhatsAppButton.setBackground(ContextCompat.getDrawable(StudentTestPerformanceActivity.this, R.drawable.bg_btn_share_whatsapp));
                ivShare.setImageResource(R.drawable.ic_whatsapp_outline_iv);
                tv_share_whatsapp.setText(getString(R.string.share_on_whatsapp));
            }
            clShareWhatsapp.setVisibility(View.VISIBLE);

            TemplateData templateData = shareabilityData.getTemplateData();

            // The organisation name and app icon from the presenter overwrite the template's
            // values before use, so tvOrgName below shows the presenter's organisation name
            // whenever that is non-null.
            if (templateData != null) {
                templateData.setOrgName(presenter.getOrgDetails().getOrgName());
                templateData.setAppIconUrl(presenter.getOrgDetails().getAppIconUrl());

                // Colour strings go through Color.parseColor, which takes forms such as "#RRGGBB"
                // or "#AARRGGBB".
                if (shareabilityData.getFooterTextColor() != null) {
                    tvOrgName.setTextColor(Color.parseColor(shareabilityData.getFooterTextColor()));
                    tvFooterSubtitle.setTextColor(Color.parseColor(shareabilityData.getFooterTextColor()));
                }

                if (templateData.getBackgroundImageUrl() != null) {
                    Glide.with(this).load(templateData.getBackgroundImageUrl()).into(bgImage);
                }

                if (templateData.getLogoUrl() != null) {
                    Glide.with(this).load(templateData.getLogoUrl()).into(ivLogo);
                }

                if (templateData.getTextColor() != null) {
                    tvTitle1.setTextColor(Color.parseColor(templateData.getTextColor()));
                    tvTitle2.setTextColor(Color.parseColor(templateData.getTextColor()));
                    tvTitle3.setTextColor(Color.parseColor(templateData.getTextColor()));
                    tvTitle4.setTextColor(Color.parseColor(templateData.getTextColor()));
                    tvMaxMarks.setTextColor(Color.parseColor(templateData.getTextColor()));
                    tvTitle5.setTextColor(Color.parseColor(templateData.getTextColor()));
                    tvTitle6.setTextColor(Color.parseColor(templateData.getTextColor()));
                }

                if (testModel.getTestName() != null) {
                    tvTitle2.setText(testModel.getTestName());
                }

                // Scores here use toString rather than the two-decimal format of the stat cards.
                // When both attempts carry marks, the last attempt's value is written second and
                // is the one that shows.
                if (firstAttemptDetails != null && firstAttemptDetails.getScoredMarks() != null) {
                    tvTitle4.setText(firstAttemptDetails.getScoredMarks().toString());
                }

                if (lastAttemptDetails != null && lastAttemptDetails.getScoredMarks() != null) {
                    tvTitle4.setText(lastAttemptDetails.getScoredMarks().toString());
                }

                // As with the score, the last attempt's max marks replace the first attempt's when
                // both are present.
                if (firstAttemptDetails != null && firstAttemptDetails.getMaxMarks() != null) {
                    tvMaxMarks.setText(" / " + firstAttemptDetails.getMaxMarks().toString());
                }

                if (lastAttemptDetails != null && lastAttemptDetails.getMaxMarks() != null) {
                    tvMaxMarks.setText(" / " + lastAttemptDetails.getMaxMarks().toString());
                }

                // Rank 0 is skipped. With both ranks non-zero the last attempt's rank shows, and
                // if only the first has one, that one shows.
                if (firstAttemptDetails != null && firstAttemptDetails.getRank() != 0) {
                    tvTitle6.setText(String.valueOf(firstAttemptDetails.getRank()));
                }

                if (lastAttemptDetails != null && lastAttemptDetails.getRank() != 0) {
                    tvTitle6.setText(String.valueOf(lastAttemptDetails.getRank()));
                }

                if (templateData.getOrgName() != null) {
                    tvOrgName.setText(templateData.getOrgName());
                }

                if (templateData.getFooterSubtitle() != null) {
                    tvFooterSubtitle.setText(templateData.getFooterSubtitle());
                }

            }

            // The sharing data is captured by the listener, so a later showStats call replaces the
            // listener with one using the new data.
            llShareWhatsAppButton.setOnClickListener(view -> shareScoreCardOnWhatsapp(shareabilityData, view));
        } else clShareWhatsapp.setVisibility(View.GONE);

        // The empty state is shown only when all six parts of the response are null. Offline tests
        // that still carry sharing data count as "marks uploaded", which keeps the absent label
        // from switching to "marks not uploaded yet".
        if (details.getChallengesCard() == null && details.getCanWinCard() == null && details.getChallengeFriendCTA() == null &&
                details.getFirstAttempt() == null && details.getLastAttempt() == null && details.getResultTime() == null) {
            if(testModel.getTestType() == Constants.TestType.Offline.getValue() && details.getShareabilityData() != null) {
                showEmptyState(true);
            }
            else showEmptyState(false);
        }
    }

    /**
     * Opens the first ongoing attempt's solution in the CMS web view. The button is hidden when
     * the URL is empty.
     */
    private void openOngoingFirstSolution(StudentTestStats firstAttemptDetails, View view) {
        Intent intent = new Intent(StudentTestPerformanceActivity.this, CMSWebviewActivity.class);
        intent.putExtra("PARAM_CMS_URL", firstAttemptDetails.getSolutionUrl());
        startActivity(intent);
    }

    /**
     * Opens the last ongoing attempt's solution in the CMS web view. The button is hidden when the
     * URL is empty.
     */
    private void openOngoingLastSolution(StudentTestStats lastAttemptDetails, View view) {
        Intent intent = new Intent(StudentTestPerformanceActivity.this, CMSWebviewActivity.class);
        intent.putExtra("PARAM_CMS_URL", lastAttemptDetails.getSolutionUrl());
        startActivity(intent);
    }

    /**
     * The view contract requires this callback and the two below; their bodies are empty, so these
     * presenter calls change nothing on this screen.
     */
    @Override
    public void showBatchStats(BatchStats batchStats, boolean b) {

    }

    @Override
    public void onNoData() {

    }

    @Override
    public void onError() {

    }

    /**
     * The toolbar's up arrow closes this screen directly. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs a batch-level analytics event with the batch's id, code, name, category, subject and
     * course. Any failure, such as a null model, is logged and swallowed so the click action that
     * follows still runs.
     */
    public final void trackBatchScreenEvent(String batchEvent, BatchBaseModel baseModel) {
        try {
            HashMap<String, Object> vars = new HashMap<>();
            vars.put("ACTION", batchEvent);
            vars.put("batchId", baseModel.getBatchId());
            vars.put("batchCode", baseModel.getBatchCode());
            vars.put("batchName", baseModel.getName());
            vars.put("batchCategory", baseModel.getCategoryName());
            vars.put("batchSubject", baseModel.getSubjectName());
            vars.put("batchCourse", baseModel.getCourseName());
            vars.put("Screen name", "test_tab");
            Analytics.INSTANCE.trackEvent(vars, this);
        } catch (Exception e) {
            FileUtils.logException(e);
        }
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap, which takes 4 bytes per pixel, so a 1080×1350 card
     * needs about 5.8 MB. Width and height are in dp and force an exact measure only when both are
     * positive.
     */
    public Bitmap getViewBitmap(View layout, int width, int height) {
        // Both must be positive. With 0, as in shareScoreCardOnWhatsapp, the view's last measured
        // size from the on-screen layout is used.
        if (width > 0 && height > 0) {
            layout.measure(View.MeasureSpec.makeMeasureSpec(ShareUtils.instance.dpToPx(width), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(ShareUtils.instance.dpToPx(height), View.MeasureSpec.EXACTLY));
        }
        // Lays the view out at the origin so drawing starts at (0, 0) in the bitmap, whatever its
        // position on screen.
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The background is painted onto the canvas first, and then the view draws itself on top.
        Drawable bgDrawable = layout.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(c);

        layout.draw(c);
        return b;
    }
}
