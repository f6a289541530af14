package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*Utility class for reading and writing high scores to the record store.*/
/* This class refers to "last score" and "best score" as "high score" as 
 * that's how they're saved to the record store.
 */
public final class HighScoreStore
{
	// Array of size 2, with index 0 containing the high score and index 1 containing last score.
	public short[] scores = {0, 0};
	
	/*Constructor populates the structs 'scores' from the record store. If there's an exception, it will create a
	record with 0 as high score and last score*/
	public HighScoreStore()
	{
		RecordStore rs = null;
		InputStream is = null;
		try
		{
			//RecordStore
			rs = RecordStore.openRecordStore("KFFighter", true);
			// Reads whichever record the enumeration yields first. On an empty store nextRecordId
			// throws, so control goes to the catch, which creates the record.
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			byte[] received = rs.getRecord(re.nextRecordId());			
			is = new ByteArrayInputStream(received);
			// Record layout is 4 bytes: best score, then last score, each a big-endian short.
			DataInputStream dis = new DataInputStream(is);
			//Get scores out of record store	
			scores[0] = dis.readShort();
			scores[1] = dis.readShort();
			rs.closeRecordStore();
		}
		catch(Exception anyEx)
		{
			//There was an exception, so create a high score record in the store and set it to 0, last score
			//is set to 0 as well. This occurs when the application is run for the first time since the game's jar
			//has been installed.
			try
			{
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(os);		
				dos.writeShort(scores[0]);
				dos.writeShort(scores[1]);
				dos.flush();
				dos.close();
				byte[] binScore = os.toByteArray();				
				// The store is still open here when only the read failed. In a new store this
				// first record gets ID 1, which saveScore overwrites. If the open itself failed,
				// rs is null and nothing is written.
				rs.addRecord(binScore, 0, binScore.length);
			}
			catch(Exception sException)
			{				
				//Failed to save the score. :(
			}
		}
		finally
		{
			try
			{
			if(rs != null) rs.closeRecordStore();			
			}
			catch(Exception a)
			{}			
		}
	}
	
	/***
	 * Saves the passed integer, score, to the record store. Compares score to high score, and if the score is higher than the saved high score, 
	 * score will replace high score. If score is less than high score, it will not replace the high score, but will definitely replace the last score.
	 * NOTE: 	Size of record is 4 bytes (sizeof(short) * 2). If there's an exception, it will fail without any indication to the player.
	 * @param score An integer representing the score a player got
	 **/
	public final void saveScore(int score)
	{
		//If score is higher than the stored high score, set the high score value to that of the passed int
		if(score > scores[0]) scores[0] = Short.parseShort("" + score);
		//Always overwrite last score with score;
		scores[1] = Short.parseShort("" + score);
		//Save the record
		RecordStore rs = null;
		// A score outside -32768..32767 has already thrown NumberFormatException from parseShort
		// above. It propagates to the caller, and nothing is saved.
		try
		{
			rs = RecordStore.openRecordStore("KFFighter", true);
			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			
			dos.writeShort(scores[0]);
			dos.writeShort(scores[1]);
			dos.flush();
			dos.close();
			byte[] binScore = os.toByteArray();
			// Overwrites record ID 1, which the constructor created. If that record is missing,
			// setRecord throws and the save is silently dropped.
			rs.setRecord(1, binScore, 0, binScore.length);
		}
		catch(Exception e)
		{
			//The high score cannot be saved.
		}
		finally
		{
			try
			{
			if(rs != null) rs.closeRecordStore();			
			}
			catch(Exception a)
			{}
		}
	}
	
	/***
	 * Method for obtaining the username of the authorized user, if the user has authorized the phone previously. The return
	 * value is the String representation of the Username entered when the user authorized. *MUST CHECK FOR NULL*
	 * @return A String value of the phone's authorized user's name. If there was no prior auth, or error getting record, null is returned.
	 **/
	public static String readAuthUser()
	{
		RecordStore rs = null;
		try
		{
			// Never creates the store. A missing store throws a RecordStoreException and yields
			// null.
			rs = RecordStore.openRecordStore("hovrauth", false);
			if(rs == null) return null;
			byte[] store = rs.getRecord(1);
			// Decoded with the platform default encoding. The record holds a user name followed by
			// a comma.
			String cred = new String(store);
			int commaPoint = -1;			
			if((commaPoint = cred.indexOf(',')) < 0) return null;
			// Returns the text before the first comma, or "" when the comma comes first. A record
			// with no comma gives null.
			return cred.substring(0, commaPoint);
		}
		catch(RecordStoreException a)
		{
			return null;
		}
		finally
		{
			try
			{
				if(rs != null) rs.closeRecordStore();
			}// END try...
			catch(RecordStoreException a)
			{}	// END catch RecordStoreException a
		}
	}// END readAuthUser() function
}
