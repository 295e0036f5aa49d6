/*
 * Runs plugins through FormRunner on scenario files, replaces top-level scenario keys per case,
 * and compares parts of the shown map as JSON text. The helpers read a scenario, apply the
 * overrides, run it and check one key. One test builds a view by hand to call a plugin hook
 * directly.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EventObject;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.example.FormRunner;

/**
 * 经宿主替身打开示例场景并改写其顶层键；预期值中单引号即双引号。
 */
class FormPluginTest {

    /**
     * putAll replaces whole top-level keys, so passing 'params':{} drops every param in the file
     * rather than merging. The path is relative to the working directory.
     */
    private static JSONObject scenario(String file, String changes) throws Exception {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("example/scenarios", file)));
        scenario.putAll(JSON.parseObject(changes.replace('\'', '"')));
        return scenario;
    }

    private static Map<String, Object> run(String file, String changes) throws Exception {
        return FormRunner.run(scenario(file, changes));
    }

    /**
     * Compares serialized JSON text, so key order and number types must match exactly. Single
     * quotes let the expected JSON be written inline, at the cost of allowing no apostrophes.
     */
    private static void check(Map<String, Object> shown, String key, String expected) {
        assertEquals(expected.replace('\'', '"'), JSON.toJSONString(shown.get(key)));
    }

    /**
     * The attachment scenario's parameters give 20 MB, 5 files and pdf,jpg. H is replaced by the
     * hint built from them, which the panel shares with three other controls.
     */
    @Test
    void attachmentLimitsAndHint() throws Exception {
        check(run("attachment.json", "{}"), "controlMetadata", ("{'attachmentpanel':{'ext':'pdf,jpg','maxatmcount':5,"
                + "'maxatmsize':20,'tips':'H'},'attchmentcontentpanel':{'tips':'H'},'attachflex':{'tips':'H'},"
                + "'attflex':{'tips':'H'}}").replace("H", "附件大小不超过20MB，数量不超过5个，格式限pdf,jpg"));
    }

    /**
     * Clearing rows leaves no parameter row, so both limits read 0 and the format reads null. With
     * a prompt already cached for the panel, the expected metadata carries only the two counts.
     */
    @Test
    void attachmentKeepsExistingHint() {
        HRBaseServiceHelper.ROWS.clear();
        IFormView view = new IFormView(new BillShowParameter(), new IDataModel(new DynamicObject(null)));
        view.pageCache.put("wtc_promptmap", "{\"attachmentpanel\":\"已有提示\"}");
        AttachmentLimitPlugin plugin = new AttachmentLimitPlugin();
        plugin.setView(view);
        plugin.afterBindData(new EventObject(view));
        assertEquals("{\"attachmentpanel\":{\"maxatmcount\":0,\"maxatmsize\":0}}", JSON.toJSONString(view.controlMetadata));
    }

    /**
     * A save whose number duplicates a stored one is cancelled with one error, so nothing from it
     * is saved.
     */
    @Test
    void duplicateNumberCancelsSave() throws Exception {
        Map<String, Object> shown = run("duplicate.json", "{}");
        check(shown, "cancelled", "['save']");
        check(shown, "notifications", "['error: 编码已存在，请修改']");
    }

    /**
     * Here the duplicate is caught by name, and its error text differs.
     */
    @Test
    void duplicateWithNoHisCountsDisabled() throws Exception {
        Map<String, Object> shown = run("duplicate-nohis.json", "{}");
        check(shown, "cancelled", "['save']");
        check(shown, "notifications", "['error: 名称已存在，请修改。']");
    }

    /**
     * Each case replaces the bill values and runs only submit; the third column is the expected
     * cancelled list. For example, boid 4 named 年假 is cancelled, while the same boid with number
     * BT002 or BT003 and name x passes.
     */
    @Test
    void duplicateFilterRules() throws Exception {
        String[][] cases = {
            {"duplicate.json", "{'boid':4,'number':'BT002','name':'x'}", "[]"},
            {"duplicate.json", "{'boid':4,'number':'BT003','name':'x'}", "[]"},
            {"duplicate.json", "{'boid':1,'number':'BT001','name':'年假'}", "[]"},
            {"duplicate.json", "{'boid':4,'number':'x','name':'年假'}", "['submit']"},
            {"duplicate-nohis.json", "{'id':1,'number':'BT001','name':'年假'}", "[]"}};
        for (String[] each : cases) {
            check(run(each[0], "{'actions':['submit'],'values':" + each[1] + "}"), "cancelled", each[2]);
        }
    }

    /**
     * Four openings. Without params, person 100 gets file 10 and version 12, while the file's own
     * params give version 11. An unparseable recorddate leaves only the apply type, and user 3 has
     * no person and gets the onboarding tip.
     */
    @Test
    void applyTypeDefaultsToLoggedInUser() throws Exception {
        check(run("applytype.json", "{'params':{}}"), "values",
                "{'id':0,'applytyperadio':'0','personid':100,'attfile':10,'attfilebasef7':12}");
        check(run("applytype.json", "{}"), "values",
                "{'id':0,'applytyperadio':'0','personid':100,'attfile':10,'attfilebasef7':11}");
        check(run("applytype.json", "{'params':{'recorddate':'bad'}}"), "values", "{'id':0,'applytyperadio':'0'}");
        Map<String, Object> shown = run("applytype.json", "{'user':3}");
        check(shown, "values", "{'id':0}");
        check(shown, "notifications", "['tip: 您未完成入职，请先完成入职。']");
    }

    /**
     * A person passed with optype from_ex fills person 200 with file 40 and version 41. Passing
     * idList along with the values keeps them and shows the change-person label.
     */
    @Test
    void applyTypeFromPassedPerson() throws Exception {
        check(run("applytype.json", "{'params':{'personid':200,'optype':'from_ex'}}"), "values",
                "{'id':0,'applytyperadio':'0','personid':200,'attfile':40,'attfilebasef7':41}");
        Map<String, Object> shown = run("applytype.json", "{'params':{'personid':200,'idList':[200,100],"
                + "'applytyperadio':'0','attfile':40,'attfilebasef7':41}}");
        check(shown, "values", "{'id':0,'applytyperadio':'0','personid':200,'attfile':40,'attfilebasef7':41}");
        check(shown, "visible", "{'lab_changeperson':true}");
    }

    /**
     * The F7 list filters on person 100 and excludes boid 5, carries ignoreorgcontrol, and offers
     * rows 11, 12 and 21.
     */
    @Test
    void applyTypeF7OffersAllowedFiles() throws Exception {
        check(run("applytype.json", "{}"), "f7", "{'attfilebasef7':{'filters':['attperson = 100','boid not in [5]'],"
                + "'params':{'ignoreorgcontrol':true},'rows':[11,12,21]}}");
    }

    /**
     * The label is shown after a save, and hidden when user 2 edits saved bill 7 or when the form
     * comes from a workflow task.
     */
    @Test
    void applyTypeChangePersonLabel() throws Exception {
        check(run("applytype.json", "{'actions':['save']}"), "visible", "{'lab_changeperson':true}");
        check(run("applytype.json", "{'user':2,'status':'EDIT','values':{'id':7}}"), "visible",
                "{'lab_changeperson':false}");
        check(run("applytype.json", "{'params':{'wftaskid':1}}"), "visible", "{'lab_changeperson':false}");
    }

    /**
     * Editing bill 7 leaves the lock with user 1, and closing releases it. When user 2 already
     * holds it, the form turns to VIEW with a tip and the lock stays with user 2.
     */
    @Test
    void editLockTakenHeldAndReleased() throws Exception {
        check(run("applytype.json", "{'status':'EDIT','values':{'id':7}}"), "locks", "{'wtbs_leavebill/7':1}");
        check(run("applytype.json", "{'status':'EDIT','values':{'id':7},'actions':['close']}"), "locks", "{}");
        Map<String, Object> shown = run("applytype-other.json",
                "{'status':'EDIT','values':{'id':7},'locks':{'wtbs_leavebill/7':2},'actions':['close']}");
        check(shown, "status", "'VIEW'");
        check(shown, "locks", "{'wtbs_leavebill/7':2}");
        check(shown, "notifications", "['tip: 单据正在被其他用户编辑，当前只能查看。']");
    }

    /**
     * The other-apply plugin checks rights against app wtam, prefills person 200 and hides the
     * label. Swapped onto the own-apply scenario with a record date, it picks file 5 and version
     * 31. Person 200 alone sets nothing, and a workflow task disables the version F7.
     */
    @Test
    void applyTypeOtherPrefillsPassedPerson() throws Exception {
        Map<String, Object> shown = run("applytype-other.json", "{}");
        check(shown, "checkRightAppId", "'wtam'");
        check(shown, "values", "{'id':0,'personid':200,'attfile':40,'attfilebasef7':41}");
        check(shown, "visible", "{'lab_changeperson':false}");
        check(run("applytype.json", "{'plugin':'kd.wtc.wtbs.formplugin.web.WTCApplyTypeOtherEdit','params':"
                + "{'optype':'from_ex','personid':100,'recorddate':'2026-03-15 09:00:00'}}"), "values",
                "{'id':0,'personid':100,'attfile':5,'attfilebasef7':31}");
        check(run("applytype-other.json", "{'params':{'personid':200}}"), "values", "{'id':0}");
        check(run("applytype-other.json", "{'params':{'wftaskid':1}}"), "enable", "{'attfilebasef7':false}");
    }

    /**
     * Without the parameter, the F7 excludes the user's own person 100 and offers only 41. A
     * parameter row allowing self-application removes the filter and adds 31.
     */
    @Test
    void applyTypeOtherF7ExcludesSelfUnlessAllowed() throws Exception {
        check(run("applytype-other.json", "{}"), "f7", "{'attfilebasef7':{'filters':['attperson.id != 100'],'params':{},'rows':[41]}}");
        JSONObject scenario = scenario("applytype-other.json", "{}");
        scenario.getJSONObject("rows").put("wtbs_billsysparam", JSON.parseArray("[{\"canapplyformyself\":true}]"));
        check(FormRunner.run(scenario), "f7", "{'attfilebasef7':{'filters':[],'params':{},'rows':[31,41]}}");
    }
}
