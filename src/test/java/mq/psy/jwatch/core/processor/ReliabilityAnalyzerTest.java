/*
 * Writes two focal data files with one code a second, runs the reliability analyzer on them and
 * checks lines of the comma-separated result file.
 */
package mq.psy.jwatch.core.processor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Inter-observer reliability of two hand-written focal data files, read from
 * the .rel.res the analyzer writes.
 */
public class ReliabilityAnalyzerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dat(String name, String[] codes) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        // No focal master is named, and the start and stop times bracket every entry, which the
        // loop places at 1000, 2000 and so on.
        w.write("FocalMasterFile=\nStartTime=0\nStopTime=10000\n#BEGIN ENTRIES\n");
        for (int i = 0; i < codes.length; i++) {
            w.write((i + 1) * 1000 + "," + codes[i] + "\n");
        }
        w.close();
        return f;
    }

    private List reliability(String[] first, String[] second) throws Exception {
        File result = new File(tmp.getRoot(), "reliability.rel.res");
        ReliabilityAnalyzer analyzer = new ReliabilityAnalyzer(dat("one.dat", first), dat("two.dat", second), result);
        analyzer.run();
        return Files.readAllLines(result.toPath());
    }

    @Test
    public void agreementAndKappaOfTwoObservers() throws Exception {
        List lines = reliability(new String[] { "a", "b", "a", "c" }, new String[] { "a", "b", "b", "c" });
        assertTrue(lines.toString(), lines.contains("a, 1, 1, 0, 2"));
        // Entries pair by position: aa, bb, ab and cc agree in 3 of 4 pairs, giving 75.00; chance
        // agreement (2·1 + 1·2 + 1·1)/16 = 0.3125, so kappa is (0.75 − 0.3125)/(1 − 0.3125) =
        // 0.6364.
        assertTrue(lines.toString(), lines.contains("total, 4, 4, 3, 1, 1, 2, 75.00, 0.6364"));

        // labels longer than one character keep their own counts: ("a","bb") and ("ab","b") are counted apart
        lines = reliability(new String[] { "a", "ab" }, new String[] { "bb", "b" });
        // Neither pair agrees and no label appears on both sides, so chance agreement is also zero
        // and kappa is 0/1.
        assertTrue(lines.toString(), lines.contains("total, 2, 2, 0, 2, 2, 4, 0.00, 0.0000"));
    }
}
