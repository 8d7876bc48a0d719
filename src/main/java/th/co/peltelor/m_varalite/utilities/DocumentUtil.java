/*
 * Maps a user, a topic number and a document to paths under the app's private files folder, and
 * creates or removes the per-topic folders. Every path comes from getTopicFolder, so the download
 * code, the existence check and the viewer agree on where a file sits. For example, user "Somchai
 * Jaidee", topic T1201 and document budget-plan.pdf give filesDir/Somchai
 * Jaidee/T1201/budget-plan.pdf.
 */
package th.co.peltelor.m_varalite.utilities;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import th.co.peltelor.m_varalite.bean.Topic;
import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.bean.VaraDocument;

/**
 * Downloaded documents live in the app's files folder, one folder per user (nameFullEN) and
 * topic number, each file named by its document name.
 */
public class DocumentUtil {

	public static void prepareDocumentFolder(Context context, UserInformation userInformation,
			String topicNum) {
		// mkdirs also creates the user folder when it is missing, and its boolean result is
		// dropped, so a folder that already exists causes no error.
		getTopicFolder(context, userInformation, topicNum).mkdirs();
	}

	public static String getDestinationFilePath(Context context, UserInformation userInformation,
			VaraDocument varaDocument) {
		File folder = getTopicFolder(context, userInformation, varaDocument.getTopicNum());
		return new File(folder, varaDocument.getDocName()).getAbsolutePath();
	}

	public static Boolean isExistDocument(Context context, UserInformation userInformation,
			VaraDocument varaDocument) {
		return new File(getDestinationFilePath(context, userInformation, varaDocument)).exists();
	}

	public static void deleteFolderTopic(Context context, UserInformation userInformation,
			ArrayList<Topic> topicList) {
		for (Topic topic : topicList) {
			deleteFile(getTopicFolder(context, userInformation, topic.getTopicNum()));
		}
	}

	private static File getTopicFolder(Context context, UserInformation userInformation,
			String topicNum) {
		return new File(new File(context.getFilesDir(), userInformation.getNameFullEN()), topicNum);
	}

	/**
	 * Deletes depth-first because File.delete removes only empty folders. listFiles returns null
	 * for a plain file or a missing path, which is then simply deleted.
	 */
	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
