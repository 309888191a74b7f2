/*
 * Checks that the combiner rewrites focal data files so that entries of behaviours a and f become
 * the combined code x, while other codes and the modifier pass through unchanged. The helpers
 * write text files into a temporary folder and load and save them through LoadSaveBroker. They
 * build a combinations master from a focal master, save it, read it back from disk, run the
 * combiner and collect the code labels of the output file cobs1.dat. Both tests share one output
 * check: the combined data file must name combo.fmf as its focal master.
 */
package mq.psy.jwatch.core.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeEntry;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;

/**
 * Combining key codes: a combinations master that replaces two behaviours,
 * saved with its combined focal master, applied to focal data files.
 */
public class CombinerTest {

    /**
     * Each test gets a fresh root, and combine creates the "combined" folder in it with newFolder,
     * so combine can run only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * The handle is set before loading, and the same subject is returned so callers can cast it to
     * its own type.
     */
    private JWatchFile load(JWatchFile subject, File f) throws Exception {
        subject.setFileHandle(f);
        LoadSaveBroker.load(new LoadSaveOption(subject, LoadSaveBroker.getformatFor(subject), f));
        return subject;
    }

    private void save(JWatchFile subject, File f) throws Exception {
        LoadSaveBroker.save(new LoadSaveOption(subject, LoadSaveBroker.getformatFor(subject), f));
    }

    /** Defines x to replace behaviours a and f, saves the master and its combined focal master, reads it back. */
    private CombinationsMasterFile savedMaster() throws Exception {
        // Keys a, f and r and modifier 1 are the ones the data file entries below use.
        File fmfFile = write("study.fmf", "FileFormat=FMF1.0\nVersion=1.0\n"
                + "Behavior.a=Approach\nBehavior.f=Feed\nBehavior.r=Rest\nModifier.1=Left\n");
        CombinationsMasterFile cmf = new CombinationsMasterFile((FocalMasterFile) load(new FocalMasterFile(), fmfFile));
        Code x = new Code("x", "Approach or feed");
        cmf.getCombinedCodesMapSet().addMap(new CodeMap(x, true));
        // x is the key written in place of the codes parsed from "a, f", as the first test's
        // expected labels show.
        cmf.getReplacedCodes().put(x, cmf.getCodesList("a, f"));
        File cmfFile = new File(tmp.getRoot(), "combo.cmf");
        // With the handle at combo.cmf, combinedFocalMasterPath gives combo.fmf in the same
        // folder, which is what combine asserts.
        cmf.setFileHandle(cmfFile);
        save(cmf, cmfFile);
        save(cmf.toFocalMasterFile(), new File(cmf.combinedFocalMasterPath()));
        // The combiner gets a freshly loaded copy, so the test covers what the saved .cmf holds
        // rather than the object built above.
        return (CombinationsMasterFile) load(new CombinationsMasterFile(), cmfFile);
    }

    private File dataFile(String name) throws Exception {
        // The focal master is named by path, and the entries a, 1, r, f fall at 1000 to 4000 ms,
        // so two of the four are replaced.
        return write(name, "FileFormat=DAT1.0\nVersion=1.0\nFocalMasterFile="
                + new File(tmp.getRoot(), "study.fmf").getPath()
                + "\nStartTime=0\nStopTime=9000\n#BEGIN ENTRIES\n1000,a\n2000,1\n3000,r\n4000,f\n");
    }

    private List combine(List datFiles) throws Exception {
        File out = tmp.newFolder("combined");
        // Output names take the prefix "c", so obs1.dat becomes cobs1.dat in the out folder.
        Combiner combiner = new Combiner(savedMaster(), datFiles, "c", out.getPath());
        combiner.processing();
        List keys = new ArrayList();
        FocalDataFile dat = (FocalDataFile) load(new FocalDataFile(), new File(out, "cobs1.dat"));
        List entries = dat.getLog().getEntries();
        for (int i = 0; i < entries.size(); i++) {
            keys.add(((CodeEntry) entries.get(i)).getCodeLabel());
        }
        // The rewritten file must point at the combined master rather than the study.fmf it was
        // recorded against.
        assertEquals(new File(tmp.getRoot(), "combo.fmf").getAbsolutePath(),
                dat.getFocalMasterFile().getCurrentAbsolutePath());
        return keys;
    }

    @Test
    public void combinedCodeReplacesBothBehaviorsAndPointsAtCombinedMaster() throws Exception {
        List keys = combine(Arrays.asList(new File[] {dataFile("obs1.dat")}));
        // The a at 1000 and the f at 4000 turn into x, while modifier 1 and r stay.
        assertEquals(Arrays.asList(new String[] {"x", "1", "r", "x"}), keys);
    }

    @Test
    public void dataFileThatCannotBeLoadedIsLoggedAndOthersAreCombined() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.dat");
        // The file that cannot be loaded comes first in the list, so processing must go on past a
        // failed load to produce cobs1.dat.
        List keys = combine(Arrays.asList(new File[] {missing, dataFile("obs1.dat")}));
        assertEquals(Arrays.asList(new String[] {"x", "1", "r", "x"}), keys);
        // The log file is picked by its prefix because its full name is not fixed here; if several
        // match, the last one read wins.
        File[] logs = new File(tmp.getRoot(), "combined").listFiles();
        String log = "";
        for (int i = 0; i < logs.length; i++) {
            if (logs[i].getName().startsWith(Combiner.COMBINER_LOG_PREFIX)) {
                log = new String(Files.readAllBytes(logs[i].toPath()));
            }
        }
        assertTrue(log, log.contains("ERROR: ") && log.contains(missing.getAbsolutePath()));
        // Two replacements, because only obs1.dat was loaded and it holds one a and one f.
        assertTrue(log, log.contains("A total of 2 code(s) have been replaced."));
    }
}
