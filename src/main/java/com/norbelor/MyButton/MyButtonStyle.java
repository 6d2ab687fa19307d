/*
 * Keeps track of the last button passed in and colours its text red, turning the previous button's
 * text back to black, so at most one button in the group shows as selected.
 */
package com.norbelor.MyButton;

import android.widget.Button;

import com.norbelor.ble.R;

public class MyButtonStyle{

    /**
     * Null until the first call; after that it always holds the button from the most recent call
     * and is never cleared.
     */
    private Button selectedBtn;

    //賦予自定義Button與新按鈕會執行其中的方法，使每次按下任一按鈕時，只會有被選取的Button會變色，其餘會維持黑色。
    //參數Button btn為被按下的按鈕；selectedBtn為上一次被按下的按鈕
    public void btnTextColor(Button btn){
        if(selectedBtn == null){//第一次點選，尚無上一次所點選的按鈕
            btn.setTextColor(btn.getResources().getColor(R.color.red));
            selectedBtn = btn;
            return;
        }
        if(btn != selectedBtn){//若點選的按鈕不等於上一次所點選的按鈕。

            selectedBtn.setTextColor(selectedBtn.getResources().getColor(R.color.black));//上一次被點選的按鈕字體顏色變回黑色
            btn.setTextColor(selectedBtn.getResources().getColor(R.color.red));//這一次點選的按鈕字體顏色變成紅色

            selectedBtn = btn;//將上一次點選的按鈕等於這一次點選的按鈕（selectedBtn = btn）

        }else { //若點選的按鈕等於上一次所點選的按鈕。
            selectedBtn.setTextColor(selectedBtn.getResources().getColor(R.color.red));//這一次點選的按鈕字體顏色也要變成紅色
        }
    }
}
