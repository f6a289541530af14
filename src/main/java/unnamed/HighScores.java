package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * High score table of five entries, stored in the record store as records 1-5, each a UTF name
 * then a short score.
 */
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
			// On an empty store the defaults are written so that setRecord(1..5) in addScore has
			// records to write to. Any failure leaves the in-memory defaults in place.
			if (recordStore.getNumRecords()>0)
				for	(int temp1=0;temp1<names.length;temp1++)
					{
					byte[] temp2 = recordStore.getRecord(temp1+1);
					DataInputStream temp3 = new DataInputStream(
						new ByteArrayInputStream(temp2));
					names[temp1]=temp3.readUTF();
					scores[temp1]=temp3.readShort();
					}
			else
				for	(int temp1=0;temp1<names.length;temp1++)
				{
					ByteArrayOutputStream temp2 = new ByteArrayOutputStream();
					DataOutputStream temp3 = new DataOutputStream(temp2);
					temp3.writeUTF(names[temp1]);
					temp3.writeShort(scores[temp1]);
					temp3.flush();
					temp3.close();
					byte[] temp4 = temp2.toByteArray();
					recordStore.addRecord(temp4,0,temp4.length);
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
	 * True when the score beats any entry; equal scores do not qualify.
	 */
	public final boolean qualifies(int temp2)
	{
		System.out.println(temp2);
		for	(int temp1=0;temp1<names.length;temp1++)
			if (temp2>scores[temp1])
				return true;
		return false;
	}
	
	/**
	 * Inserts at the first lower entry, shifts the rest down so the last entry drops off, then
	 * rewrites all five records.
	 */
	public final void addScore(int temp2, String temp3)
	{
		for (int temp1=0;temp1<names.length;temp1++)
		{
			if (temp2>scores[temp1])
			{		
				for (int temp1a=names.length-1;temp1a>temp1;temp1a--)
				{
					names[temp1a]=names[temp1a-1];
					scores[temp1a]=scores[temp1a-1];
				}
				names[temp1]=temp3;
				// Parsing fails for values outside the short range; an exception here is not
				// caught.
				scores[temp1]=Short.parseShort(""+temp2);
				
				RecordStore recordStore=null;
				try
				{
					recordStore = RecordStore.openRecordStore("KFFighters Score", true);
					
					for	(int temp1a=0;temp1a<names.length;temp1a++)
					{
						ByteArrayOutputStream temp4 = new ByteArrayOutputStream();
						DataOutputStream temp5 = new DataOutputStream(temp4);
						temp5.writeUTF(names[temp1a]);
						temp5.writeShort(scores[temp1a]);
						temp5.flush();
						temp5.close();
						byte[] temp6 = temp4.toByteArray();
						recordStore.setRecord(temp1a+1,temp6,0,temp6.length);
					}
				}
				catch (Exception e){}
				finally
				{
					if (recordStore!=null)
						try { recordStore.closeRecordStore(); }
						catch (Exception e) {}
				}
				break;
			}
		}
	}	
}
