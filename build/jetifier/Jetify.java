/*
 * Runs Jetifier's processor with its default config over every entry of the folder args[0],
 * writing each result under the same file name into the folder args[1].
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Rewrites each AAR of args[0] that uses the Android support library to AndroidX, into args[1]. */
public class Jetify {
    public static void main(String[] args) {
        File out = new File(args[1]);
        // mkdirs also creates missing parent folders, and does nothing if the folder already
        // exists.
        out.mkdirs();
        Set<FileMapping> files = new HashSet<>();
        // listFiles gives null unless args[0] names a readable folder; subfolders are listed and
        // mapped too.
        for (File aar : new File(args[0]).listFiles()) {
            files.add(new FileMapping(aar, new File(out, aar.getName())));
        }
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(files, true, false);
    }
}
