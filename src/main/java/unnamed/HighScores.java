/*
 * Keeps a five-slot high-score table in the parallel names and scores arrays, sorted with the
 * highest score first, and mirrors it into a MIDP record store. Each record holds one slot as a
 * UTF name followed by a short score, and slot i is stored at record ID i+1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class HighScores
{
	public String[] names=
	{"Com 1","Com 2","Com 3","Com 4","Com 5"};
	public short[] scores=
	{0,0,0,0,0};

	public HighScores() 
	{
		RecordStore recordStore=null;
		try
		{
			recordStore = RecordStore.openRecordStore("KFFighters Score", true);
			// An empty store means first run, so the defaults are written in slot order and get
			// record IDs 1 to 5.
			if (recordStore.getNumRecords()>0)
				for	(int i=0;i<names.length;i++)
					{
					byte[] record = recordStore.getRecord(i+1);
					DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(record));
					names[i]=in.readUTF();
					scores[i]=in.readShort();
					}
			else
				for	(int i=0;i<names.length;i++)
				{
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);
					out.writeUTF(names[i]);
					out.writeShort(scores[i]);
					out.flush();
					out.close();
					byte[] record = bytes.toByteArray();
					recordStore.addRecord(record,0,record.length);
				}
		}
		catch (Exception e){}
		finally
		{
			if (recordStore!=null)
				try { recordStore.closeRecordStore(); }
				catch (Exception e) {}
		}
	}
	
	/**
	 * Because the table is sorted from highest to lowest, beating any slot also means beating the
	 * last one.
	 */
	public final boolean qualifies(int score)
	{
		System.out.println(score);
		for	(int i=0;i<names.length;i++)
			if (score>scores[i])
				return true;
		return false;
	}
	
	public final void addScore(int score, String name)
	{
		for (int i=0;i<names.length;i++)
		{
			if (score>scores[i])
			{		
				// Moves each entry below slot i down one place and drops the last, e.g. for i=1
				// slots 3, 2, 1 move to 4, 3, 2.
				for (int j=names.length-1;j>i;j--)
				{
					names[j]=names[j-1];
					scores[j]=scores[j-1];
				}
				names[i]=name;
				// The score goes through its decimal string, so it must fit in a short or
				// parseShort throws.
				scores[i]=Short.parseShort(""+score);
				
				RecordStore recordStore=null;
				try
				{
					recordStore = RecordStore.openRecordStore("KFFighters Score", true);
					
					for	(int j=0;j<names.length;j++)
					{
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						DataOutputStream out = new DataOutputStream(bytes);
						out.writeUTF(names[j]);
						out.writeShort(scores[j]);
						out.flush();
						out.close();
						byte[] record = bytes.toByteArray();
						// Rewrites record IDs 1 to 5, which the constructor created.
						recordStore.setRecord(j+1,record,0,record.length);
					}
				}
				catch (Exception e){}
				finally
				{
					if (recordStore!=null)
						try { recordStore.closeRecordStore(); }
						catch (Exception e) {}
				}
				// Stops after the first slot beaten, so the score is inserted only once.
				break;
			}
		}
	}	
}
