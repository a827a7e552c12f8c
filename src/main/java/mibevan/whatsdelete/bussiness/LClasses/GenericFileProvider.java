package mibevan.whatsdelete.bussiness.LClasses;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
