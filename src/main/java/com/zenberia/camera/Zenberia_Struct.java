/*
 * Holds six integer levels with starting values. Each setter clamps its input: Left_Eyes,
 * Right_Eyes, BiLiang and ZuiBa to -20..20, and MeiFu and MeiBai to 0..20. It then sets isChange
 * to whether that one call altered the stored value, so isChange describes only the latest setter
 * call.
 */
package com.zenberia.camera;

public class Zenberia_Struct {
     /**
      * These starting values match the ones setDefault restores.
      */
     private int Left_Eyes = 12;
     private int Right_Eyes = 16;
     private int BiLiang = -8;
     private int ZuiBa = -4;
     private int MeiFu = 8;
     private int MeiBai = 6;
     private boolean isChange = false;
     public boolean isChange(){
    	 return isChange;
     }
     public int getLeft_Eyes(){
    	return Left_Eyes; 
     }
     public int getRight_Eyes(){
    	return Right_Eyes;
     }
     public int getBiLiang(){
    	return BiLiang; 
     }
     public int getZuiBa(){
    	 return ZuiBa;
     }
     public int getMeiFu(){
    	 return MeiFu;
     }
     public int getMeiBai(){
    	 return MeiBai;
     }
     /**
      * isChange is left as it was, so a reset does not mark a change.
      */
     public void setDefault(){
    	 Left_Eyes = 12;
         Right_Eyes = 16;
         BiLiang = -8;
         ZuiBa = -4;
         MeiFu = 8;
         MeiBai = 6;
     }
     /**
      * Example: from 12, Set_Left_Eye(25) stores 20 and sets isChange true; a second call with 30
      * stores 20 again and sets it false. The clamped value is returned.
      */
     public int Set_Left_Eye(int value){
    	 int tmp = Left_Eyes; 
    	 Left_Eyes = value;
    	 if(Left_Eyes>20)
    		 Left_Eyes = 20; 
    	 if(Left_Eyes<-20)
    		 Left_Eyes = -20;
    	 if(tmp == Left_Eyes)
    		 isChange = false;
    	 else
    		 isChange = true;
    	 return Left_Eyes;
     }
     public int Set_Right_Eye(int value){
    	 int tmp = Right_Eyes; 
         Right_Eyes = value;
    	 if(Right_Eyes>20)
    		 Right_Eyes = 20; 
    	 if(Right_Eyes<-20)
    		 Right_Eyes = -20;
    	 if(tmp == Right_Eyes)
    		 isChange = false;
    	 else
    		 isChange = true;
         return Right_Eyes;
     }
     public int Set_BiLiang(int value){
    	 int tmp = BiLiang; 
         BiLiang = value;
    	 if(BiLiang >20)
    		 BiLiang  = 20; 
    	 if(BiLiang <-20)
    		 BiLiang  = -20;
    	 if(tmp == BiLiang)
    		 isChange = false;
    	 else
    		 isChange = true;
         return BiLiang;
     }
     public int Set_ZuiBa(int value){
    	 int tmp = ZuiBa; 
         ZuiBa = value;
    	 if(ZuiBa>20)
    		 ZuiBa = 20; 
    	 if(ZuiBa<-20)
    		 ZuiBa = -20;
    	 if(tmp == ZuiBa)
    		 isChange = false;
    	 else
    		 isChange = true;
         return ZuiBa;
     }
     public int Set_MeiFu(int value){
    	 int tmp = MeiFu;
         MeiFu = value;
    	 if(MeiFu>20)
    		 MeiFu = 20; 
    	 // Unlike the eye, BiLiang and ZuiBa setters, negative inputs become 0 here.
    	 if(MeiFu<0)
    		 MeiFu = 0;
    	 if(tmp == MeiFu)
    		 isChange = false;
    	 else
    		 isChange = true;
         return MeiFu;
     }
     public int Set_MeiBai(int value){
    	 int tmp = MeiBai;
         MeiBai = value;
    	 if(MeiBai>20)
    		 MeiBai = 20; 
    	 if(MeiBai<0)
    		 MeiBai = 0;
    	 if(tmp == MeiBai)
    		 isChange = false;
    	 else
    		 isChange = true;
         return MeiBai;
     }
}
