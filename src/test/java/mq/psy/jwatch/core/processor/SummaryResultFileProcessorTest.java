/*
 * Checks that the summary processor reads codes-down result files made by the Analyzer. For each
 * measure it must report the value from each file together with their count, mean, median, maximum
 * and minimum. analyze writes a focal master, an analysis master and one data file per requested
 * count of event f, then runs the Analyzer into a results folder. summarize runs the processor
 * over the files in a folder whose names end in cd.res. The summary is checked once with measures
 * as columns and once with measures as rows, and an empty folder must give one logged error and no
 * summary file.
 */
package mq.psy.jwatch.core.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;

/**
 * Summaries of codes down result files made by the Analyzer.
 */
public class SummaryResultFileProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** Analyzes one data file per count of event f into the results folder. */
    private File analyze(int[] counts) throws Exception {
        write("study.fmf", "Behavior.a=Approach\nBehavior.f=Feed\n");
        // Behaviours a and f, with f also an event that is counted and rated on its own and
        // conditional on a; the summaries show only time bin 1.
        File fafFile = write("study.faf", "FocalMasterFile=study.fmf\nBinDuration=0\nBehaviors=af\nEvents=f\n"
                + "EventNaturalInterval=Count ConditionalAllRate\nConditionalEvent.1=f|a\n");
        FocalAnalysisMasterFile faf = new FocalAnalysisMasterFile();
        LoadSaveBroker.load(new LoadSaveOption(faf, LoadSaveBroker.getformatFor(FocalAnalysisMasterFile.class), fafFile));
        List dats = new ArrayList();
        for (int i = 0; i < counts.length; i++) {
            // Each file starts with a at 0 ms, then has one f a second, so obsN holds counts[N] f
            // entries.
            StringBuffer entries = new StringBuffer("0,a\n");
            for (int n = 1; n <= counts[i]; n++) {
                entries.append(n * 1000 + ",f\n");
            }
            // Sessions last 60000 ms, and the conditional rates checked below equal count / 60000:
            // 1, 2 and 6 events give 1.6667E-5, 3.3333E-5 and 1.0000E-4.
            dats.add(write("obs" + i + ".dat", "FocalMasterFile=study.fmf\nStartTime=0\nStopTime=60000\n#BEGIN ENTRIES\n" + entries));
        }
        File results = tmp.newFolder("results");
        new Analyzer(faf, dats, results.getPath(), false, false).run();
        return results;
    }

    private SummaryResultFileProcessor summarize(File folder, File rsm, boolean columns) {
        // Both tests pass the same flags after the output folder, and only the layout flag varies;
        // listFiles on an empty folder gives an empty array.
        SummaryResultFileProcessor p = new SummaryResultFileProcessor(folder.listFiles((d, n) -> n.endsWith("cd.res")),
                rsm, folder.getPath(), columns, true, true, true, true, false, false, true, true);
        p.run();
        return p;
    }

    @Test
    public void summarizesCountMeanAndMedianOfEachResultInColumnsAndRows() throws Exception {
        File results = analyze(new int[] { 1, 2, 6 });
        File rsm = new File(results, "summary.rsm");
        summarize(results, rsm, true);
        List lines = Files.readAllLines(rsm.toPath());
        assertTrue(lines.toString(), lines.contains("File, Time Bin, Behavior, Modifier, Event N, CondEventAll Rate"));
        assertTrue(lines.toString(), lines.contains("obs2.cd.res, 1, f, , 6.00, "));
        // In this layout the conditional rate belongs to the f|a row, so the f row's rate column
        // is empty and its count is 0.
        assertTrue(lines.toString(), lines.contains("Count, 1, f, , 3, 0"));
        // Counts 1, 2 and 6 give a mean of 9/3 = 3, a median of 2 and a maximum of 6.
        assertTrue(lines.toString(), lines.contains("Average, 1, f, , 3.0000, "));
        assertTrue(lines.toString(), lines.contains("Median, 1, f, , 2.0000, "));
        assertTrue(lines.toString(), lines.contains("Max, 1, f, , 6.0000, "));

        // Summarizes into the same .rsm again, now one row per measure with a column per file.
        summarize(results, rsm, false);
        lines = Files.readAllLines(rsm.toPath());
        assertTrue(lines.toString(), lines.contains(
                "Time Bin, Behavior, Modifier, Measure, obs0.cd.res, obs1.cd.res, obs2.cd.res, Count, Average, Median, Max, Min"));
        assertTrue(lines.toString(), lines.contains("1, f, , Event N, 1.00, 2.00, 6.00, 3, 3.0000, 2.0000, 6.0000, 1.0000"));
        // small rates keep their digits
        assertTrue(lines.toString(), lines.contains("1, f|a, , CondEventAll Rate, 1.6667E-5, 3.3333E-5, 1.0000E-4, "
                + "3, 5.0000E-5, 3.3333E-5, 1.0000E-4, 1.6667E-5"));
    }

    @Test
    public void aFolderWithoutResultFilesIsAnError() throws Exception {
        File empty = tmp.newFolder("empty");
        File rsm = new File(empty, "summary.rsm");
        SummaryResultFileProcessor p = summarize(empty, rsm, true);
        // An empty file list is reported once as an error rather than as one error per file.
        assertEquals(1, p.getLog().getErrorCount());
        assertTrue(p.getLog().getLines().toString().contains("No codes down result files (*.cd.res) in " + empty.getPath()));
        // Nothing is written when there is no input to summarize.
        assertFalse(rsm.exists());
    }
}
