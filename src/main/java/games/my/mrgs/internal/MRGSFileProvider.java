package games.my.mrgs.internal;

import androidx.annotation.RestrictTo;
import androidx.core.content.FileProvider;

/**
 * The FileProvider through which shared files reach other apps; its paths are in
 * res/xml/mrgs_file_paths.xml.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSFileProvider extends FileProvider {
}
