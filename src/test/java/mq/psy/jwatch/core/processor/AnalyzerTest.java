package mq.psy.jwatch.core.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.CDResultFile;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;

/**
 * Runs the Analyzer on small hand-written files and checks numbers in the
 * codes down results that can be worked out by hand (times in ms).
 */
public class AnalyzerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String FAF_MEASURES = "StateNaturalDuration=Occurrence TotalTime Avg\n"
            + "StateAllInterval=Occurrence TotalTime\n"
            + "StateAllDuration=Occurrence TotalTime Avg StdDev ProportionOfTime ProportionOfTimeInSight CondProportionOfTime\n"
            + "EventNaturalInterval=Count Occurrence Avg StdDev\n"
            + "ConditionalState.1=a1|a\n";

    private File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private File dat(String name, String entries, long stop) throws IOException {
        return write(name, "FocalMasterFile=study.fmf\nStartTime=0\nStopTime=" + stop + "\nAnswer.1=S12\n#BEGIN ENTRIES\n" + entries);
    }

    private Analyzer analyze(String behaviors, File[] dats) throws Exception {
        return analyze(behaviors, "", false, dats);
    }

    private Analyzer analyze(String behaviors, String ignored, boolean printAll, File[] dats) throws Exception {
        write("study.fmf", "Behavior.a=Approach\nBehavior.b=Rest\nBehavior.e=Eat\nBehavior.o=Out of sight\nModifier.1=Left\n");
        File f = write("study.faf", "FocalMasterFile=study.fmf\nBinDuration=0\nBehaviors=" + behaviors
                + "\nEvents=e\nOutOfSight=o\nIgnored=" + ignored + "\n" + FAF_MEASURES);
        FocalAnalysisMasterFile faf = new FocalAnalysisMasterFile();
        LoadSaveBroker.load(new LoadSaveOption(faf, LoadSaveBroker.getformatFor(FocalAnalysisMasterFile.class), f));
        Analyzer analyzer = new Analyzer(faf, Arrays.asList(dats), tmp.newFolder("out").getPath(), false, printAll);
        analyzer.run();
        return analyzer;
    }

    /** The cell of the row whose Behavior is behavior, in the named column, read back as the summary does. */
    private String cell(String result, String behavior, String column) throws Exception {
        CDResultFile cd = new CDResultFile();
        LoadSaveBroker.load(new LoadSaveOption(cd, LoadSaveBroker.getformatFor(CDResultFile.class),
                new File(tmp.getRoot(), "out/" + result)));
        int index = cd.getColumnNames().indexOf(column);
        for (Iterator i = cd.getRows().iterator(); i.hasNext();) {
            List row = (List) i.next();
            if (row.get(1).equals(behavior)) {
                return (String) row.get(index);
            }
        }
        return null;
    }

    @Test
    public void analyzesStatesAndEvents() throws Exception {
        // a on 10-25 s and from 40 s to the end at 60 s (truncated); e at 5, 20, 50 s
        File obs1 = dat("obs1.dat", "5000,e\n10000,a\n20000,e\n25000,b\n40000,a\n50000,e\n", 60000);
        // a, modified by 1, from 10 s until out of sight 30-36 s; z is a key not in the focal master
        File obs2 = dat("obs2.DAT", "0,b\n10000,a\n12000,1\n30000,o\n36000,b\n50000,z\n", 60000);
        Analyzer analyzer = analyze("abeo", new File[] { obs1, obs2 });
        assertEquals(0, analyzer.getLog().getErrorCount());

        assertEquals("2.00", cell("obs1.cd.res", "a", "StateAllDur N"));
        assertEquals("35000.00", cell("obs1.cd.res", "a", "StateAllDur TT"));
        assertEquals("17500.00", cell("obs1.cd.res", "a", "StateAllDur X"));
        assertEquals("3535.53", cell("obs1.cd.res", "a", "StateAllDur SD"));
        assertEquals("0.5833", cell("obs1.cd.res", "a", "StateAllDur Prop"));
        // the bout cut by the end of the session is not natural
        assertEquals("1.00", cell("obs1.cd.res", "a", "StateNatDur N"));
        assertEquals("15000.00", cell("obs1.cd.res", "a", "StateNatDur TT"));
        // intervals: 0-10 s (cut by the start) and 25-40 s
        assertEquals("25000.00", cell("obs1.cd.res", "a", "StateAllInt TT"));
        assertEquals("3.00", cell("obs1.cd.res", "e", "Event N"));
        assertEquals("2.00", cell("obs1.cd.res", "e", "EventNatInt N"));
        assertEquals("22500.00", cell("obs1.cd.res", "e", "EventNatInt X"));
        assertEquals("10606.60", cell("obs1.cd.res", "e", "EventNatInt SD"));

        // a bout cut by out of sight is not natural; 54 s in sight
        assertEquals("20000.00", cell("obs2.DAT.cd.res", "a", "StateAllDur TT"));
        assertEquals("0.00", cell("obs2.DAT.cd.res", "a", "StateNatDur N"));
        assertEquals("0.3704", cell("obs2.DAT.cd.res", "a", "StateAllDur PropIS"));
        assertEquals("10000.00", cell("obs2.DAT.cd.res", "z", "StateAllDur TT"));
        String trace = new String(Files.readAllBytes(new File(tmp.getRoot(), "out/obs2.DAT.tr.res").toPath()));
        assertTrue(trace, trace.contains("State All Interval"));
    }

    @Test
    public void reportsConditionalState() throws Exception {
        // a from 10 to 30 s (modified by 1) and from 40 to 60 s
        File obs = dat("obs.dat", "10000,a\n11000,1\n30000,b\n40000,a\n60000,b\n", 80000);
        analyze("abeo", new File[] { obs });
        assertEquals("20000.00", cell("obs.cd.res", "a1|a", "StateAllDur TT"));
        assertEquals("0.5000", cell("obs.cd.res", "a1|a", "StateAllDur Cond Prop"));
    }

    @Test
    public void printAllBehaviorsDropsTheModifierOfAnIgnoredBehavior() throws Exception {
        // b is ignored with the 1 that follows it; e never occurs
        File obs = dat("obs.dat", "1000,a\n4000,b\n4100,1\n6000,o\n", 10000);
        analyze("abeo", "b", true, new File[] { obs });
        assertEquals("5000.00", cell("obs.cd.res", "a", "StateAllDur TT"));
        assertEquals(null, cell("obs.cd.res", "a1|a", "StateAllDur TT"));
        assertEquals(null, cell("obs.cd.res", "b", "StateAllDur TT"));
        assertEquals("0.00", cell("obs.cd.res", "e", "Event N"));
    }

    @Test
    public void rejectsMasterWhoseBehaviorsChanged() throws Exception {
        File obs = dat("obs.dat", "10000,a\n", 60000);
        Analyzer analyzer = analyze("abe", new File[] { obs });
        assertEquals(1, analyzer.getLog().getErrorCount());
        assertTrue(analyzer.getLog().getLines().toString().indexOf("have changed") >= 0);
        assertFalse(new File(tmp.getRoot(), "out/obs.cd.res").exists());
        assertEquals(1, new File(tmp.getRoot(), "out").list().length);
    }
}
