/*
 * Turns a numeric level string into a row of rank icons added to a given LinearLayout.
 * getLevelIcon places the level in one of four tiers, each split into five bands, giving an icon
 * type from 1 to 4 and a count from 1 to 5. getImageview picks the drawable for that type from the
 * buyer or seller set. setImageview builds a row holding that many copies of it. Each call adds a
 * new row and removes nothing already in the layout.
 */
package cn.elmerex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.elmerex.R;
import cn.elmerex.utils.StringUtils;

/**
 * 返回当前用户级别图标
 */
public class GetLevelIcon{

	/**
	* 
	* @param context 上下文
	* @param llIcon  父LinearLayout
	* @param levels  传入数值
	* @param isBuyer 是采购商还是销售商 true 采购商 false 销售商
	 */
	public static void getLevelIcon(Context context,LinearLayout llIcon,String levels,boolean isBuyer) {
		// When levels is null or empty, nothing is added; num is only read inside the branch
		// below. Text that is not an int makes Integer.parseInt throw NumberFormatException.
		int num=1;
		if(!StringUtils.isNullOrEmpty(levels)){
			// Bounds are inclusive at the top: 10 gives one tier-1 icon, 11 gives two, and 300
			// gives one tier-2 icon. Zero and negative levels fall into the first band.
			int level=Integer.parseInt(levels);
			//<=10  1-5太阳
			if(level<=10){
				num=1;
				getImageview(context, llIcon,num, isBuyer, 1);
			//40    6-10太阳
			}else if(level>10&&level<=40){
				num=2;
				getImageview(context, llIcon,num, isBuyer, 1);
			//90    11-15太阳
			}else if(level>40&&level<=90){
				num=3;
				getImageview(context, llIcon,num, isBuyer, 1);
			//150   16-20太阳
			}else if(level>90&&level<=150){
				num=4;
				getImageview(context, llIcon,num, isBuyer, 1);
		    //250   21-25太阳
			}else if(level>150&&level<=250){
				num=5;
				getImageview(context, llIcon,num, isBuyer, 1);
			//500    1-5月亮
			}else if(level>250&&level<=500){
				num=1;
				getImageview(context, llIcon,num, isBuyer, 2);
			}else if(level>500&&level<=1000){
				//1000   6-10月亮
			    num=2;
			    getImageview(context, llIcon,num, isBuyer, 2);
			}else if(level>1000&&level<=2000){
				//2000   11-15月亮
				num=3;
				getImageview(context, llIcon,num, isBuyer, 2);
			}else if(level>2000&&level<=5000){
				//5000   16-20月亮
				num=4;
				getImageview(context, llIcon,num, isBuyer, 2);
		    }else if(level>5000&&level<=10000){
				//10000  21-25月亮
				num=5;
				getImageview(context, llIcon,num, isBuyer, 2);
			}else if(level>10000&&level<=20000){
				//20000  1-5皇冠
				num=1;
				getImageview(context, llIcon,num, isBuyer, 3);
			}else if(level>20000&&level<=50000){
				//50000 6-10皇冠
				num=2;
				getImageview(context, llIcon,num, isBuyer, 3);
			}else if(level>50000&&level<=100000){
				//100000 11-15皇冠
				num=3;
				getImageview(context, llIcon,num, isBuyer, 3);
			}else if(level>100000&&level<=200000){
				//200000 16-20皇冠
				num=4;
				getImageview(context, llIcon,num, isBuyer, 3);
			}else if(level>200000&&level<=500000){
				//500000  21-25皇冠
				num=5;
				getImageview(context, llIcon,num, isBuyer, 3);
			}else if(level>500000&&level<=1000000){
				//1000000 1-5金冠
				num=1;
				getImageview(context, llIcon,num, isBuyer, 4);
			}else if(level>1000000&&level<=2000000){
				//2000000 6-10金冠
				num=2;
				getImageview(context, llIcon,num, isBuyer, 4);
			}else if(level>2000000&&level<=5000000){
				//5000000 11-15金冠
				num=3;
				getImageview(context, llIcon,num, isBuyer, 4);
			}else if(level>5000000&&level<=10000000){
				//10000000 16-20金冠
				num=4;
				getImageview(context, llIcon,num, isBuyer, 4);
			}else if(level>10000000){
				//10000000以上 21-25金冠
				num=5;
				// Every level above 10000000 gets five tier-4 icons, the most this method adds.
				getImageview(context, llIcon,num, isBuyer, 4);
			}
			
		}
	}	
	 /**
	 * 
	 * @param context
	 * @param llMain   主体 linearlayout
	 * @param num	      次级num
	 * @param isBuyer  采购商\销售商
	 * @param iconType 几级图标
	 */
	private static void getImageview(Context context,LinearLayout llMain,int num,
			Boolean isBuyer,int iconType){
		// The seller drawables are picked in the first switch and the buyer drawables in the
		// second; an iconType outside 1 to 4 adds no row.
		if(!isBuyer){
			switch (iconType) {
			case 1:
				Drawable sun07= context.getResources().getDrawable(R.drawable.sale07);
				setImageview(context,llMain,num,sun07);	
				break;
			case 2:
				Drawable moon10= context.getResources().getDrawable(R.drawable.sale10);
				setImageview(context,llMain,num,moon10);	
				break;
			case 3:
				Drawable cown12= context.getResources().getDrawable(R.drawable.sale12);
			    setImageview(context,llMain,num,cown12);	
				break;
			case 4:
				Drawable jin15= context.getResources().getDrawable(R.drawable.sale15);
				setImageview(context,llMain,num,jin15);	
				
				break;
			}
		}else{
			switch (iconType) {
			case 1:
				Drawable sun= context.getResources().getDrawable(R.drawable.buy07);
				setImageview(context,llMain,num,sun);	
				break;
			case 2:
				Drawable moon= context.getResources().getDrawable(R.drawable.buy10);
				setImageview(context,llMain,num,moon);	
				break;
			case 3:
				Drawable cown= context.getResources().getDrawable(R.drawable.buy13);
			    setImageview(context,llMain,num,cown);	
				break;
			case 4:
				Drawable jin= context.getResources().getDrawable(R.drawable.buy15);
				setImageview(context,llMain,num,jin);	
				break;
			}
		}
	}
	/**
	 * 
	 * @param context       上下文
	 * @param llMain        linearlayout 
	 * @param num           图形数量
	 * @param drawable      要添加的图形
	 */
	private static void setImageview(Context context,LinearLayout llMain,int num,Drawable drawable){
		// A LinearLayout lays out horizontally by default, so the copies sit side by side in one
		// row, and that row is appended to llMain.
		LinearLayout llContent=new LinearLayout(context);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Layout margins are in pixels, so the gap between icons does not scale with screen
		// density.
		lp.leftMargin=2;
		for (int i = 0; i < num; i++) {
			ImageView iv=new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			// The one Drawable instance is set as the background of every ImageView in the row.
			iv.setBackgroundDrawable(drawable);
			llContent.addView(iv, lp);
		}
		llMain.addView(llContent);
	}
}
