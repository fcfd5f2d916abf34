/*
 * Builds and reads license files whose entries are short strings scrambled by a fixed-layout
 * cipher. MccEnCrypt spreads a clear word of 3 to 15 chars over 16 slots, fills the other slots
 * with random chars, XORs each slot with a mask, rotates the slots by a random offset and prefixes
 * the length and the offset; MccDeCrypt reverses those steps. hexaString turns the 18-char cipher
 * text into a 72-char '0Xhh' string and back, so it can be stored as text.
 * MccSetApplicationAndHost writes a new file, MccUpdateFile adds a paired product/peremption
 * entry, MccFileDeCrypt returns the file text with its entries decrypted, and
 * MccGetApplicationAndHost checks caller values against that text.
 */
package garvotor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/*********************************************************************************
 * Nom       :  Classe Crypt ,encryption and decryption package
*
 * 
 *
 * Description : Classe permettant le cryptage , le Decryptage des informations necessaires
 * a l'etablissement d'une licence pour les applications
 * On peut egalement acceder, pour lecture, a une zone contenant ces 
 * informations
 *
 *
 *********************************************************************************/
public class Crypt {


/*********************************************
 * data members
 ********************************************/

	private static final int BUFFSZ = 128;
	private final String SECURITY  = new String("SECURITY");
	private final String SECURITY1 = new String("SECURITY1");
	private final String contactStr =new String( "Please contact Licensing licensing@vendor.example\n");

	/**
	 * _PADINF[n] decides, for a clear word of length n, which of the 16 slots carry clear chars
	 * (set bit) and which carry random padding (clear bit); the encoder takes one clear char per
	 * set bit, so the mask for each accepted length needs exactly n set bits among bits 0 to 15.
	 */
	private final int[] _PADINF = new int[16];

	/**
	 * Number of slots in the cipher body, and the exclusive upper bound on the clear word length.
	 */
	private final int MAXCRYPTPWD = 16;
	private final int MINCRYPTPWD = 3;
	/**
	 * Total cipher text length: one length char, one rotation char, then MAXCRYPTPWD slots.
	 */
	private final int CRYPTPWD = 18;
	private final short XORMASK=(short)0xAD;
		
/*********************************************
 * member functions 
 ********************************************/
		// padding masks, indexed by the length of the clear word
		{
			_PADINF[0] = 0x0000;
			_PADINF[1] = 0x2000;
			_PADINF[2] = 0x0820;
			_PADINF[3] = 0x2104;
			_PADINF[4] = 0x4901;
			_PADINF[5] = 0xC070;
			_PADINF[6] = 0xAA22;
			_PADINF[7] = 0x454B;
			_PADINF[8] = 0x55B1;
			_PADINF[9] = 0x356D;
			_PADINF[10] = 0x74DB;
			_PADINF[11] = 0xB97B;
			_PADINF[12] = 0xEEEB;
			_PADINF[13] = 0xBEFE;
			_PADINF[14] = 0xFBF7;
			_PADINF[15] = 0x7FFF;
		
		}


	/*
	* uniquement Accessible a la classe Crypt 
 	* Permet de verifier si la version numero "i" de la string a crypter 
	* contient un pad ou pas
 	*/

	private boolean ISPAD(int taille,int i) {

		// A zero bit i in the mask for this length means slot i holds padding; a one bit means it
		// holds the next clear char.
		if ( (_PADINF[taille] & (1<<i))==0 ) return true;
		else return false;
	} 


/*This method takes a clear word (e.g. cleartext password) and encodes 
  (crypts) it into ciphertext.  If the clear word cannot be encoded 
  (crypted) the method returns -1.  
-1 is also returned if the
 * clear word is not at least three and less than "MAXCRYPTPWD" characters long.
  
 * The encoded (crypted) result, "CRYPTPWD" characters long, replaces the
 * content of the second argument; its length is returned.

 */

	/*
 	*  Encode(G) une string en crypted contenue dans le deuxieme parametre
 	*/

	public int MccEnCrypt (String clearWord, StringBuffer cryptedWord) {

		// Any previous content is discarded, even when the method then returns -1.
		cryptedWord.delete(0, cryptedWord.length());

		char[] tab_1 = new char[BUFFSZ]; 
		char[] tab_2 = new char[BUFFSZ];
		Random r=new Random();

		int taille ;
		if ( (taille=clearWord.length())==0 ) return ( -1); 
		
		if ((cryptedWord.length() !=0)) return ( -1);
		
		// Only lengths 3 to 15 pass; a 16-char word returns -1.
		if (taille < MINCRYPTPWD || taille >= MAXCRYPTPWD) return ( -1);

		int j=0, i=0;
		for ( ; j<MAXCRYPTPWD; j++  ) {

			char c='\0';
			if (ISPAD(taille,j) == true) { 

				// Padding is a random char from 1 to 199; a draw of 0 is repeated, so no padding
				// slot is NUL before masking.
				while (c=='\0') {
					c = (char)r.nextInt(200);
				}
			}
			else {
				// The masks 0xFFF0 and 0xFF0F together cover every bit, so c is the clear char
				// unchanged.
				c = (char)(clearWord.charAt(i) & 0xFFF0 | clearWord.charAt(i) & 0xFF0F);
				i++;
			}
			// A padding char below 200, or any clear char below 256, stays below 256 after the
			// XOR, which keeps each slot to two hex digits in hexaString.
			tab_1[j] = (char)(c ^ XORMASK);
		}

		
		// nextInt spans about ±2147483647, so this division gives 0 to 6, and 0 is raised to 1;
		// for example nextInt()=-1000000000 gives j=3.
		j=Math.abs(r.nextInt()/307000000);
		if (j==0) j=1;
	      
			// Rotates right by j: slot k moves to k+j and the last j slots wrap to the front, so
			// with j=2, tab_1[14] and tab_1[15] become tab_2[0] and tab_2[1].
			System.arraycopy(tab_1,0,tab_2,j,(MAXCRYPTPWD-j));
			System.arraycopy(tab_1,(MAXCRYPTPWD-j),tab_2,0,j);
			tab_2[MAXCRYPTPWD] = '\0';

		// The header stores the length and the offset relative to 'A' and 'B': a 5-char word
		// rotated by 3 starts with 'F','E', and the result is always CRYPTPWD (18) chars.
		cryptedWord.append((char)('A'+ taille)).append((char)('B'+ j)).append(tab_2, 0, MAXCRYPTPWD);

		return cryptedWord.length();

	}

/*
	This method takes a ciphertext (encoded) key and returns the
  	cleartext form in the second argument.  -1 is returned if the
 	decoding fails, otherwise the length of the cleartext.
*/
/*
 * Fonction Decode(G)															
 */
	public int MccDeCrypt(String cryptedWord, StringBuffer clearedWord) {
	
		 clearedWord.delete(0, clearedWord.length());

		 int	i=cryptedWord.length();
		// Only 18-char input, the size MccEnCrypt produces, is decoded.
		if ((cryptedWord.length() != CRYPTPWD)) return ( -1);	
		
		char[] tab_1 = new char[i];
		char[] tab_2 = new char[i-2];	
		char[] tab_3 = new char[i-2];
		char[] tab_4 = new char[i-2];

		if ((clearedWord.length() !=0)) return ( -1);

		for(int l=0;l<i;l++)
		tab_1[l]=cryptedWord.charAt(l);
		 
		int taille = tab_1[0]-'A';
		int	j=tab_1[1]-'B';
		
		// Offsets 8 and above are rejected; the encoder only produces 1 to 6.
		if (j >= 8) return ( -1);

		for (int m=2;m<i;m++)
		tab_2[m-2]=tab_1[m];
		
		// Rotates left by j, the inverse of the encoder's step: tab_2[0..j-1] returns to the last
		// j slots and the rest shifts to the front.
		System.arraycopy(tab_2,0,tab_3,MAXCRYPTPWD-j,j);
		System.arraycopy(tab_2,j,tab_3,0,(MAXCRYPTPWD-j));

		j = 0;
		i = 0;

		// Walks the slots in order, skipping padding by the same mask, until taille clear chars
		// are collected; slots after the last clear char are never read.
		while (i < taille ){
		        		        
			if (! ISPAD(taille, j)) {
				// The two masks keep only the low 8 bits, and the XOR with 0xAD undoes the
				// encoder's mask.
				char c = (char)((char)(tab_3[j] & 0x00F0) | (char)tab_3[j] & 0x000F);
				c ^= XORMASK;

				tab_4[i] = c ;
				i++;
			}
			j++;
		}

		clearedWord.append(String.copyValueOf(tab_4, 0, taille));
		return taille;

		}


	
	/**
	 * convert direct string to hexa string (mode = 0) and inverse (mode = 1)
	 */
	public int hexaString(int mode, String in, StringBuffer out) {
		out.delete(0, out.length());
		if ((mode!=0)&&(mode!=1)) return (-1);
		// Mode 0 needs an 18-char cipher text, and mode 1 needs its 72-char hex form, at four
		// chars per char.
		if ((mode==0)&&(in.length()!=18)) return (-1);
		if ((mode==1)&&(in.length()!=72)) return (-1);
			if (out.length()!=0) return (-1);

		int l=in.length();
		char[] tab=in.toCharArray();
	
		String s_0= new String("0");
		String s1= new String("0X");
		String s=new String();
		
		if (mode==0) {
					for (int i=0;i<18;i++) {
						Character c = new Character(tab[i]);
						// Character.hashCode is the char's code, so 'F' becomes "0X46"; a single
						// hex digit gets a leading 0, so code 10 becomes "0X0a".
						String s2=Integer.toHexString(c.hashCode());
						if (s2.length()==1) s2=s_0.concat(s2);
						s=s.concat(s1.concat(s2));					
					}
				}
		else {
				char[] tab1=new char[4];
				// Each 4-char group such as "0X46" is read by Short.decode, which accepts the 0X
				// prefix, then cast back to a char; 72 chars give 18.
				for (int i=0;i<l;i=i+4) {
						tab1[0]=tab[i];
						tab1[1]=tab[i+1];
						tab1[2]=tab[i+2];
						tab1[3]=tab[i+3];
						Short sh=Short.decode(String.copyValueOf(tab1));
						short sh1= sh.shortValue();
						char ch=(char)sh1;
						s=s.concat(String.valueOf( ch));
					
				}
		}
		out.append(s);
		return 0;
				
	}
		

	public int MccSetApplicationAndHost(String iniFile,long hostId, int count,  String peremption, String codeProduit ,String comment) throws IOException  {

		// Writes a fresh file: the comment, [SECURITY] with entry 1 (the host id) and entry 2 (the
		// product line), then [SECURITY1] whose entry 2 holds the peremption paired by number with
		// product entry 2.
		if (codeProduit.length()<4) return (-1);
		Long max=new Long(1099511627775L);

		if (hostId>max) return (-1);
		if (count>999) return (-1);
		if (peremption.length()!=8) return (-1);
		String codeProduit4=codeProduit.substring(0,4);
		String s_hostId=Long.toString(hostId);
		// hostId needs at least five decimal digits or substring throws; MccEnCrypt further limits
		// its full decimal form to 3 to 15 chars.
		String s_hostId5=s_hostId.substring(0,5);
		String s_count3= Integer.toString(count);
		
		String zero= new String("0");
		String zero_zero= new String("00");

			// Pads count to three digits, e.g. 7 becomes "007", so the product line is 4+5+3 = 12
			// chars, such as "ABCD"+"12345"+"007".
			switch (s_count3.length()) {
				case 1:
				s_count3=zero_zero.concat(s_count3);
				break;
				case 2:
				s_count3=zero.concat(s_count3);
				break;
				case 3:
				break;
				default:
				return (-1);
			}

		StringBuffer cryptedBuff_security1 = new StringBuffer();

		if (MccEnCrypt(s_hostId,cryptedBuff_security1)==-1) return (-1);
		 
		String	clear_security2= codeProduit4.concat(s_hostId5.concat(s_count3));
		
		StringBuffer cryptedBuff_security2= new StringBuffer();
		
		if (MccEnCrypt(clear_security2,cryptedBuff_security2)==-1) return (-1);
		StringBuffer cryptedBuff_security3 = new StringBuffer();
		if (MccEnCrypt(peremption,cryptedBuff_security3)==-1) return (-1);
		
		byte[] b_comment=comment.getBytes();
		byte[] b_security="[SECURITY]".getBytes();
		byte[] b_1="1=".getBytes();
		byte[] b_2="2=".getBytes();
		byte[] b_security1="[SECURITY1]".getBytes();
		byte[] b_endl="\n".getBytes();
			
		StringBuffer cryptedBuff_sec1_hexa = new StringBuffer();
		if (hexaString(0,cryptedBuff_security1.toString(),cryptedBuff_sec1_hexa)==-1) return(-1);
		  byte[] b_sec1=cryptedBuff_sec1_hexa.toString().getBytes();

		StringBuffer cryptedBuff_sec2_hexa = new StringBuffer();
		if (hexaString(0,cryptedBuff_security2.toString(),cryptedBuff_sec2_hexa)==-1) return(-1);
		  byte[] b_sec2=cryptedBuff_sec2_hexa.toString().getBytes();

		StringBuffer cryptedBuff_sec3_hexa = new StringBuffer();
		if (hexaString(0,cryptedBuff_security3.toString(),cryptedBuff_sec3_hexa)==-1) return(-1);
		  byte[] b_sec3=cryptedBuff_sec3_hexa.toString().getBytes();
	
		// Each entry line is "N=" plus 72 hex chars, 74 in all, the exact length MccFileDeCrypt
		// looks for; an existing file is overwritten.
		FileOutputStream outPut = new FileOutputStream(iniFile);
		outPut.write(b_comment);
		outPut.write(b_security);
		outPut.write(b_endl);
		outPut.write(b_1);	
		outPut.write(b_sec1);
		outPut.write(b_endl);
		outPut.write(b_2);
		outPut.write(b_sec2);
		outPut.write(b_endl);
		outPut.write(b_security1);
		outPut.write(b_endl);
		outPut.write(b_2);	
		outPut.write(b_sec3);
		outPut.write(b_endl);
		outPut.close();
		
		return ( 0);
	}
	
//-----------------------------------------------------------------------

	public int MccUpdateFile(String iniFile,long hostId, int count,  String peremption, String codeProduit)  {

		// Uses the same checks and product line as MccSetApplicationAndHost, but rewrites an
		// existing file with one new product entry and one new peremption entry.
		if (codeProduit.length()<4) return (-1);
		Long max=new Long(1099511627775L);

		if (hostId>max) return (-1);
		if (count>999) return (-1);
		if (peremption.length()!=8) return (-1);
			
		String codeProduit4= codeProduit.substring(0,4);
		String s_hostId=Long.toString(hostId);
		String s_hostId5=s_hostId.substring(0,5);
		String s_count3= Integer.toString(count);
		
		String zero= new String("0");
		String zero_zero= new String("00");

			switch (s_count3.length()) {
				case 1:
				s_count3=zero_zero.concat(s_count3);

				break;
				case 2:
				s_count3=zero.concat(s_count3);
				break;
				case 3:
				break;
				default:
				return (-1);
			}

		StringBuffer cryptedBuff_peremption = new StringBuffer();
		if (MccEnCrypt(peremption,cryptedBuff_peremption)==-1) return (-1);
		 
		String	clear_security2= codeProduit4.concat(s_hostId5.concat(s_count3));
		
		StringBuffer cryptedBuff_produit= new StringBuffer();
		if (MccEnCrypt( clear_security2,cryptedBuff_produit)==-1) return (-1);
		StringBuffer cryptedBuff_peremption_hexa = new StringBuffer();
		if (hexaString(0,cryptedBuff_peremption.toString(),cryptedBuff_peremption_hexa)==-1) return(-1);

		StringBuffer cryptedBuff_produit_hexa = new StringBuffer();
		if (hexaString(0,cryptedBuff_produit.toString(),cryptedBuff_produit_hexa)==-1) return(-1);

		
		try{
			//Open the license file
			StringBuffer buffer= new StringBuffer();

			String ligne="";
			
			BufferedReader bReader=new BufferedReader(new FileReader(iniFile));
			ligne=bReader.readLine();
			String lignePrecedente="";
			

			while(ligne!=null){
							
				// The new product entry goes just before [SECURITY1], numbered one above the line
				// before it, e.g. after "2=..." it becomes "3=..."; that line must start with
				// digits and '=' or parsing throws, and only IOException is caught here.
				if (ligne.equals("[SECURITY1]")){
				
					String sChiffre=lignePrecedente.substring(0,lignePrecedente.indexOf('='));
					int chiffre=Integer.parseInt(sChiffre);
					chiffre++;
					sChiffre=Integer.toString(chiffre);
					String cryptedLine1=sChiffre+"="+cryptedBuff_produit_hexa.toString();
								
					buffer.append(cryptedLine1+"\n");      
					
				}	
				buffer.append(ligne+"\n");	
				lignePrecedente=ligne;
				ligne=bReader.readLine();		
			}
	
			// The file's last line is taken as the last [SECURITY1] entry, so the peremption gets
			// the next number; in a file from MccSetApplicationAndHost both new entries become 3,
			// which keeps them paired.
			String sChiffre=lignePrecedente.substring(0,lignePrecedente.indexOf('='));
				int chiffre=Integer.parseInt(sChiffre);
				chiffre++;
				sChiffre=Integer.toString(chiffre);
				String cryptedLine2=sChiffre+"="+cryptedBuff_peremption_hexa.toString();
						
				buffer.append(cryptedLine2+"\n");  
					
			// The whole rebuilt text is written back over the original file.
			FileWriter fWriter=new FileWriter(iniFile); 
			BufferedWriter bWriter=new BufferedWriter(fWriter); 
			bWriter.write(buffer.toString());	
			bWriter.flush();
			bWriter.close();
			
		}
		
		catch (IOException e){
			System.err.println(e);
			return (-1);
		}
		return ( 0);
	}
//------------------------------------------------------------------------
	public int MccGetApplicationAndHost(String iniFile, String hostId , String count,  String peremption, String codeProduit ,String comment)  throws IOException {
  		
		// The check works on the decrypted text; a null result, from a missing [SECURITY] or a
		// malformed line, fails it.
		String clair=MccFileDeCrypt(iniFile);
		if ((clair==null)||(!clair.startsWith(comment))) return (-1);
		if ((codeProduit.length()<4)||(hostId.length()<5)) return (-1);

		// MccFileDeCrypt shows the host in hex where it fits an int
		String s_hostId=hostId;
		try {
			// Matches MccFileDeCrypt, which shows entry 1 in hex when it fits an int: "123456"
			// becomes "1e240", while a larger value stays decimal.
			s_hostId=Integer.toHexString(Integer.parseInt(hostId));
		} catch (NumberFormatException e){}

		String s_count3=count;
		while (s_count3.length()<3) s_count3="0".concat(s_count3);
		String produit=codeProduit.substring(0,4).concat(hostId.substring(0,5).concat(s_count3));

		// numbered entries of [SECURITY] and of [SECURITY1]
		Hashtable security=new Hashtable();
		Hashtable security1=new Hashtable();
		Hashtable section=security;
		// The offset 11 skips "[SECURITY]" and the char after it, normally its newline; entries
		// are keyed by the text before '=', lines starting with ';' or without a key are skipped,
		// and a repeated key keeps the last value.
		String[] lignes=clair.substring(clair.indexOf("[SECURITY]")+11).split("\n");
		for (int i=0;i<lignes.length;i++) {
			int egal=lignes[i].indexOf('=');
			if (lignes[i].equals("[SECURITY1]")) section=security1;
			else if ((egal>0)&&(lignes[i].charAt(0)!=';'))
				section.put(lignes[i].substring(0,egal),lignes[i].substring(egal+1));
		}

		// Entry 1 must be the host; then any number whose product entry and peremption entry both
		// match succeeds.
		if (!s_hostId.equals(security.get("1"))) return (-1);
		for (Enumeration e=security.keys();e.hasMoreElements();) {
			Object numero=e.nextElement();
			if (produit.equals(security.get(numero))&&peremption.equals(security1.get(numero))) return (0);
		}
		return (-1);
	}
//----------------------------------------------------------------------------------------------		
	public String MccFileDeCrypt(String filePath)  {
	
		// Reads the file one char at a time in the default charset; on an IOException the message
		// is printed and decoding goes on with whatever was read.
		String in="";
		
		java.io.File  fichier=new java.io.File (filePath);

		try
		{
			FileReader input= new FileReader(fichier);
	 		
				for (int i;(i = input.read()) != -1;)
				{
					char c=(char)i;
					in=in+c;
				} 
	 			input.close();
		

		}
		catch (IOException io)
		 { 
			System.out.println("Erreur de lecture d'une licence");
			io.printStackTrace();
		 }	

		String commentaire=new String();
		String cryptedLines=new String();

		int index_security=in.indexOf("[SECURITY]");

			if (index_security==-1)
		{
			return (null);
		}

		// The kept header is everything up to "[SECURITY]" plus one more char, normally its
		// newline, copied unchanged.
		commentaire=in.substring(0,(index_security+11) ).toString();
		cryptedLines= in.substring(index_security+11,in.length() );


		// Decoding starts at the earlier of the first ';' and the first '1', which skips anything
		// before the first comment or entry.
		int start1=cryptedLines.indexOf(";");
		int start2=cryptedLines.indexOf("1");
		int start;

		if (start1==-1 && start2!=-1)
		start=start2;

		else if(start1!=-1 && start2==-1)
		start=start1;

		else if (start1!=-1 && start2!=-1 && (start1<start2) )
		start=start1;

		else 
		start=start2;

		cryptedLines= cryptedLines.substring(start,cryptedLines.length() );		
			
		StringBuffer out = new StringBuffer();
		
		out.append(commentaire);
		
		// Each pass handles one line; i becomes -1 when that line's newline is the last char, so
		// every line, including the last, must end with a newline or null is returned.
		for( int i=1,count = 1;(i!=-1);count++){	
				
			int index_endl=cryptedLines.indexOf("\n");
			
			if (index_endl==-1) {
				return (null);
			} 

			if(index_endl==cryptedLines.length()-1) i=-1;

			if ( cryptedLines.charAt(0)==';'){
				out.append(cryptedLines.substring(0,index_endl )+"\n"); //Get the SECURITY comments
				cryptedLines=cryptedLines.substring(index_endl+1,(cryptedLines.length()) );					
			}
			else {
				String hexaline = cryptedLines.substring(0, index_endl);
				if (hexaline.indexOf("[SECURITY1]")!=-1){
				out.append(cryptedLines.substring(0, index_endl)+"\n");	
				cryptedLines=cryptedLines.substring(index_endl+1,(cryptedLines.length()) );
				}
				
				else if (hexaline.length() == 74)	{
				hexaline = hexaline.substring(2, hexaline.length());
				out.append(cryptedLines.substring(0, 2)); // appends the line number and '='
				cryptedLines=cryptedLines.substring(index_endl+1,(cryptedLines.length()) );
				StringBuffer sline= new StringBuffer();
				StringBuffer dline= new StringBuffer();				
				hexaString(1,hexaline,sline);
				MccDeCrypt(sline.toString(),dline);

				// Only the line from the first pass, normally entry 1 holding the host id, is
				// shown in hex when it parses as an int: "255" becomes "ff".
				if ((count==1)){
					try {
						Integer i1=new Integer(dline.toString());
						dline=new StringBuffer(Integer.toHexString(i1.intValue()));
					        } catch (NumberFormatException e){}   
				}

				out.append(dline); // appends decrypted line
				out.append("\n");							
				}
				
				else {
					// Any other line must contain ';'; the text before the first space is taken as
					// the entry, so an entry followed by a " ; note" is decoded in the same way,
					// without the hex step.
					if (hexaline.indexOf(";")==-1)
					return (null);
					else {

					hexaline= hexaline.substring(0, hexaline.indexOf(" "));
					
					if (hexaline.length() == 74)	{
					hexaline = hexaline.substring(2, hexaline.length());
					out.append(cryptedLines.substring(0, 2)); // appends the line number and '='
					cryptedLines=cryptedLines.substring(index_endl+1,(cryptedLines.length()) );
					StringBuffer sline= new StringBuffer();
					StringBuffer dline= new StringBuffer();				
					hexaString(1,hexaline,sline);
					MccDeCrypt(sline.toString(),dline);
					out.append(dline); // appends decrypted line
					out.append("\n");}
			
					else {return (null);} 	
					}
				}
			}
		}	
		return (out.toString());
	}
}// Fin de la classe Crypt
