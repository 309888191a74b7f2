package mq.psy.jwatch.core.files;

import java.util.Properties;

/**
 * Global definitions as name=value properties. The load/save broker registers
 * its format; nothing else uses it.
 */
public class GlobalDefinitionFile extends JWatchFile {

	private Properties definitions = new Properties();

	public Properties getDefinitions() { return definitions; }

	public String getTypeName() { return "Global Definition File"; }

	public String getAbbreviatedTypeName() { return "GDF"; }
}
