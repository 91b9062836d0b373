/*
 * Builds and migrates the app's SQLite file safephone.db at schema version 33 through Android's
 * SQLiteOpenHelper. getInstance hands out one shared helper; the framework calls onCreate when the
 * file has no tables yet, and onUpgrade when the file's stored version is below 33. onCreate makes
 * eleven tables and fills packages, prefixs, services and package3g from the static INSERT arrays.
 * onUpgrade runs a chain of independent version checks, most wrapped in their own try, then
 * finishes with three steps that run on every upgrade. Both paths use the same seed arrays but
 * spell out their own CREATE texts, so a schema change has to be made in both.
 */
package com.peltelix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Extends SQLiteOpenHelper, whose getReadableDatabase and getWritableDatabase open the file and,
 * before handing it back, call onCreate for a new file or onUpgrade for an older version. The
 * helper runs each callback inside a transaction it opens itself. An exception that escapes a
 * callback rolls that work back and leaves the old version number in place, so the same callback
 * runs again on the next open. onCreate catches nothing, so any failing seed statement aborts the
 * whole build; onUpgrade catches almost every statement, so its transaction usually commits even
 * when single steps fail.
 */
public class PackageDatabaseHelper extends SQLiteOpenHelper {

	// SQL statements that seed the packages table with its initial rows.
	private static final String[] packageSeedSql = new String[] { " INSERT into packages values("
			+ "1,'VIETTEL',1,'Tomato',1590,26.5,1790,29.83,"
			+ "6,159,179,200,250,2000,0,"
			+ "'Dành cho khách hàng có nhu cầu nghe là chủ yếu',"
			+ "'Gói cước Tomato là gói cước đại chúng nhất của Viettel, đặc biệt dành cho nhóm khách hàng mong muốn sử dụng điện thoại di động nhưng ít có nhu cầu gọi mà nghe là chủ yếu. Gói cước không giới hạn thời gian sử dụng, với mức cước hàng tháng bằng không',"  
			+ "1,''); ",

	"INSERT into  packages values("
			+ "2,'VIETTEL',1,'Economy',1190,19.83,1390,23.16,"
			+ "6,119,139,300,350,25"
			+ "00,0,'Dành cho cá nhân gọi nhiều',"
			+ "'Economy là gói cước trả trước đơn giản, thuận tiện và dễ sử dụng nhất của Viettel Telecom. Gói cước Economy có cước thoại thấp, dành cho khách hàng cá nhân gọi nhiều với mức sử dụng dưới 150.000 đ/tháng',"  
			+ "1,''); ",

	"INSERT into  packages values("
			+ "3,'VIETTEL',1,'Tomato buôn làng',1590,26.5,1790,29.83,"
			+ "6,159,179,200,250,20"
			+ "00,0,'Dành cho buôn làng',"
			+ "'Tên bộ tính năng Tomato buôn làng – biểu tượng của sự sum vầy và yên bình. Buôn làng hướng đến hình ảnh của sự đoàn kết, của tính cộng đồng; nơi đó sự sẻ chia xuất phát từ những thấu hiểu sâu sắc lẫn nhau. Với thông điệp Điện thoại về bản – Viettel tiếp tục là người tiên phong trong việc hiện thực hóa cam kết đem lại những giá trị tốt nhất đến khách hàng ở những nơi xa xôi và khó cung cấp dịch vụ nhất',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "4,'VIETTEL',1,'Student',1190,19.83,1390,23.16,"
			+ "6,119,139,100,250,250"
			+ "0,0,"
			+ "'Dành cho sinh viên',"
			+ "'Student là gói cước trả trước dành riêng cho đối tượng khách hàng đang là sinh viên; như một món quà Viettel tặng riêng cho sinh viên - những người chăm chỉ học hành và là niềm tự hào của gia đình, bè bạn',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "5,'VIETTEL',1,'Sea+',1590,26.5,1790,29.83,"
			+ "6,159,179,200,250,250"
			+ "0,0,"
			+ "'Dành cho người dân vùng biển',"
			+ "'Sea+ là gói cước trả trước của Viettel được thiết kế với những ưu đãi và tính năng đặc biệt nhằm giúp cho cuộc sống của người dân vùng biển và ven biển an toàn và tiện ích hơn.',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "6,'VIETTEL',1,'HiSchool',1190,19.83,1390,23.16,"
			+ "6,119,139,100,250,250"
			+ "0,0,"
			+ "'Dành cho học sinh',"
			+ "'Hi School là gói cước trả trước dành cho đối tượng khách hàng là học sinh. Với thông điệp Đồng hành cùng tuổi xanh, Hi School sẽ thay Viettel đồng hành cùng các bạn học sinh trong suốt quá trình học tập, giao lưu và xây dựng hành trang cho cuộc sống.',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "7,'VIETTEL',0,'VIP',790,13.16,890,14.83,"
			+ "6,159,179,300,350,250"
			+ "0,250000,"
			+ "'Dành cho khách hàng VIP',"
			+ "'Gói cước VIP của Viettel là gói cước trả sau dành cho nhóm khách hàng có thu nhập cao với những ưu đãi đặc biệt',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "8,'VIETTEL',0,'Basic+',890,14.83,990,16.6,"
			+ "6,89,99,300,350,250"
			+ "0,50000,"
			+ "'Dành cho khách hàng có nhu cầu sử dụng cao',"
			+ "'Gói cước Basic+ là gói cước trả sau thông dụng của Viettel dành cho cá nhân có mức sử dụng > 150.000 đ/tháng',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "9,'VIETTEL',0,'Family',890,14.83,1090,18.16,"
			+ "6,89,109,300,350,250"
			+ "0,50000,"
			+ "'Dành cho gia đình',"
			+ "'Gói cước Family của Viettel là gói cước trả sau dành riêng cho nhóm khách hàng gia đình, bạn bè có từ 2 đến 4 thuê bao trả sau của Viettel',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "10,'MOBI',0,'MobiGold',880,0,980,0,"
			+ "6,89,109,290,350,250"
			+ "0,49000,"
			+ "'Dành cho khách hàng gọi nhiều',"
			+ "'MobiGold có chất lượng cuộc gọi hoàn hảo, đáp ứng nhiều lựa chọn, phù hợp với nhu cầu thoại nhiều hơn 135 phút/tháng, với cước gọi rẻ hơn 30% so với cước gọi thông thường, và nhiều tiện ích miễn phí.',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "11,'MOBI',1,'MobiCard',1180,14.83,1380,18.16,"
			+ "6,89,109,290,350,250"
			+ "0,0,"
			+ "'Dành cho khách ít nhắn tin và gọi trung bình',"
			+ "'MobiCard phù hợp với nhu cầu không nhắn tin nhiều và thời lượng gọi khoảng 30-135 phút/tháng. Chỉ cần nạp tiền vào tài khoản là có thể dễ dàng sử dụng dịch vụ.',"  
			+ "1,''); ",

	"INSERT into  packages values("
			+ "12,'MOBI',1,'MobiZone',880,14.83,1280,18.16,"
			+ "6,89,109,290,350,250"
			+ "0,0,"
			+ "'Dành cho khách ít đi xa',"
			+ "'MobiZone  đặc biệt thích hợp đối tượng khách hàng ít nhu cầu di chuyển xa. Giúp chủ động kiểm soát và giảm thiểu cước phí di động hàng tháng. Gọi trong vùng đăng ký với mức cước hấp dẫn',"  
			+ "1,''); ",

	"INSERT into  packages values("
			+ "13,'MOBI',1,'MobiQ',1580,14.83,1780,18.16,"
			+ "6,89,109,200,250,250"
			+ "0,0,"
			+ "'Dành cho khách gọi ít, nhắn tin nhiều',"
			+ "'MobiQ là gói cước trả trước dành cho khách hàng thoại ít (dưới 30 phút/tháng) và yêu thích nhắn tin với giá cước rẻ gần 50% so với cước tin nhắn thông thường.',"  
			+ "1,''); ",

	"INSERT into  packages values("
			+ "14,'MOBI',1,'Rockstorm',1180,14.83,1380,18.16,"
			+ "6,89,109,99,250,2500"
			+ ",0,"
			+ "'Dành cho cộng đồng yêu Rock',"
			+ "'Rockstorm là gói di động trả trước hấp dẫn với nhiều tiện ích. Là cầu nối với cộng đồng, mang đến nhiều ưu đãi tới các thành viên, phát triển rock Việt',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "15,'MOBI',1,'Q-Student',1180,14.83,1380,18.16,"
			+ "6,89,109,99,250,2500"
			+ ",0,"
			+ "'Dành cho sinh viên',"
			+ "'Q-Student là gói cước rẻ nhiều ưu đãi dành riêng cho các bạn sinh viên.Với Q-Student, các bạn sinh viên không còn phải lo lắng về cước phí di động hàng tháng.Chỉ 99 đồng/tin nhắn nội mạng; 1.180 đồng/phút cuộc gọi nội mạng, 708 đồng/phút cho cuộc gọi theo nhóm.Ngoài ra, hàng tháng được tặng 25.000 đồng và 35MB vào tài khoản khuyến mại trong suốt thời gian hiệu lực gói cước.',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "16,'MOBI',1,'Q-Teen',1280,1480,1480,18.16,"
			+ "6,89,109,200,250,250"
			+ "0,0,"
			+ "'Dành cho tuổi teen',"
			+ "'Với Q-Teen, bạn sẽ tha hồ trò chuyện và tâm sự hàng ngàn câu chuyện thú vị của riêng thế giới tuổi teen.Thỏa sức nhắn tin, gọi điện, lướt web trên điện thoại và tận dụng tối đa lợi ích gọi nhóm với mức cước ưu đãi',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "17,'MOBI',1,'Q-263',1180,14.83,1380,18.16,"
			+ "6,89,109,99,250,2500"
			+ ",0,"
			+ "'Dành cho cán bộ đoàn',"
			+ "'Giờ đây bạn sẽ thỏa sức cống hiến và đóng góp nhiều hơn cho hoạt động của Đoàn và xã hội.Q-263 với chất lượng cuộc gọi hoàn hảo. Đặc biệt gọi nhóm tiết kiệm 50% cước gọi thông thường.',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "18,'MOBI',1,'S30',880,14.83,1280,18.16,"
			+ "6,89,109,200,250,2500"
			+ ",0,"
			+ "'Chi phí thấp trong vùng đăng ký',"
			+ "'S30 là gói cước có giá cước gọi thấp chỉ 880đ/phút gọi trong vùng đăng ký giúp tối ưu chi phí với nhu cầu gọi từ 30.000 – 50.000đ/tháng',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "19,'MOBI',1,'Biển Đông',880,14.83,1280,18.16,"
			+ "6,89,109,200,250,2500"
			+ ",0,"
			+ "'Dành cho ngư dân',"
			+ "'Gói cước Biển Đông đặc biệt thích hợp với đối tượng người dân sống bám biển, ít có nhu cầu di chuyển xa với mức cước ưu đãi trong nội vùng đăng ký.',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "20,'VINA',1,'VinaCard',1180,14.83,1380,18.16,"
			+ "6,89,109,290,350,250"
			+ "0,0,"
			+ "'Dành cho người sử dụng trong thời gian ngắn',"
			+ "'VinaCard được thiết kế để đem lại nhiều tiện lợi hơn cho khách hàng, đặc biệt là các bạn trẻ, những người có nhu cầu sử dụng điện thoại di động trong một thời gian ngắn và không thích các thủ tục đăng ký thuê bao phức tạp cũng như các cơ quan muốn kiểm soát cước phí cuộc gọi của nhân viên',"  
			+ "1,''); ",

	"INSERT into  packages values("
			+ "21,'VINA',1,'VinaDaily',1100,14.83,1200,18.16,"
			+ "6,89,109,290,350,250"
			+ "0,39000,"
			+ "'Đăng ký theo ngày',"
			+ "'VinaDaily là Dịch vụ điên thoại di động trả trước thuê bao ngày mạng VinaPhone. Mỗi khách hàng khi đăng ký hoà mạng sẽ được cấp 1 tài khoản VinaDaily trong hệ thống',"  
			+ "1,''); ",

	"INSERT into  packages values("
			+ "22,'VINA',1,'VinaText',0,14.83,0,18.16,"
			+ "6,89,109,290,350,250"
			+ "0,0,"
			+ "'Dành cho khách hàng thích nhắn tin',"
			+ "'Bạn không muốn bị ràng buộc bởi hợp đồng thuê bao? Bạn là sinh viên, học sinh hay những người ưa thích nhắn tin? VinaPhone hân hạnh mang hình thức thuê bao tối thiểu hóa chi phí cho bạn lựa chọn',"  
			+ "1,''); ",

	"INSERT into  packages values("
			+ "23,'VINA',1,'VinaXtra',1580,14.83,1780,18.16,"
			+ "6,89,109,200,250,250"
			+ "0,0,"
			+ "'Thời gian sử dụng 60 ngày',"
			+ "'Thời gian sử dụng  sẽ luôn là 60 ngày tính từ ngày thuê bao phát sinh các giao dịch : gọi đi/SMS (có tính cước), sử dụng data,  nạp tiền (không phân biệt mệnh giá và hình thức nạp tiền)',"  
			+ "1,''); ",

	"INSERT into  packages values("
			+ "24,'VINA',1,'Vina365',1500,14.83,1500,18.16,"
			+ "6,89,109,350,350,250"
			+ "0,0,"
			+ "'Thời gian sử dụng 365 ngày',"
			+ "'Gói cước di động trả trước với thời hạn sử dụng 365 ngày',"  
			+ "1,''); ",

	"INSERT into  packages values("
			+ "25,'VINA',0,'VinaPhone',880,14.83,980,18.16,"
			+ "6,89,109,290,350,250"
			+ "0,49000,"
			+ "'Dành cho khách gọi nhiều',"
			+ "'Gói cước trả sau VinaPhone là gói cước dành cho nhóm khách hàng thường xuyên liên lạc với lưu lượng cuộc gọi nhiều. Khi đăng ký là thuê bao trả sau của VinaPhone, khách hàng còn có thể được đăng ký Gói cước Đồng nghiệp và Gia đình với mức giảm lên đến 50%',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "26,'VIETNAM_MOBILE',1,'VMOne',1500,14.83,1500,18.16,"
			+ "6,89,109,300,300,280"
			+ "0,0,"
			+ "'Sim chi phí thấp',"
			+ "'Sim chi phí thấp. Áp dụng thời hạn mãi mãi',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "27,'VIETNAM_MOBILE',1,'VMax',1500,14.83,1500,18.16,"
			+ "6,89,109,300,300,280"
			+ "0,0,"
			+ "'Sim với tài khoản lớn',"
			+ "'Sim với tài khoản lớn. Áp dụng thời hạn mãi mãi',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "28,'VIETNAM_MOBILE',1,'SV 2014',1500,14.83,1500,18.16,"
			+ "6,89,109,100,300,250"
			+ "0,0,"
			+ "'Dành cho sinh viên',"
			+ "'Bộ hòa mạng sim Sinh Viên SV2014 chỉ 30.000đ.Tặng 100% giá trị cho mọi thẻ nạp từ 20.000d trở lên (trong vòng 24 tháng kể từ khi kích hoạt). Mỗi tháng tặng 150MB dữ liệu & 50.000d gọi nội mạng.',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "29,'VIETNAM_MOBILE',0,'Cá nhân (Gói 1)',900,14.83,900,18.16,"
			+ "6,89,109,300,300,280"
			+ "0,50000,"
			+ "'Gói cước trả sau',"
			+ "'Gói cước trả sau của Vietnam Mobile',"  
			+ "0,''); ",

	"INSERT into  packages values("
			+ "30,'VIETNAM_MOBILE',0,'Cá nhân (Gói 2)',0,14.83,900,18.16,"
			+ "6,89,109,300,300,280"
			+ "0,75000,"
			+ "'Gói cước trả sau',"
			+ "'Tận hưởng Miễn phí gọi nội mạng suốt cả tháng với nhiều ưu đãi từ Vietnamobile',"  
			+ "0,''); ",
			
	"INSERT into  packages values("
				+ "31,'MOBI',1,'E-Talk',880,14.83,1280,18.16,"
				+ "6,89,109,200,250,250"
				+ "0,0,"
				+ "'Dành cho Doanh nghiệp',"
				+ "'E-Talk dành cho các thuê bao sử dụng trả trước, với những ưu đãi tuyệt vời giúp doanh nghiệp chủ động tuyệt đối trong việc kết nối nội bộ, tăng hiệu quả quản trị doanh nghiệp',"  
				+ "0,''); ",
	
	"INSERT into  packages values("
				+ "32,'VINA',1,'Talk-Student',1180,0,1380,0,"
				+ "6,0,0,99,250,250"
				+ "0,0,"
				+ "'Gói cước dành cho Sinh viên',"
				+ "'Gói cước di động trả trước với nhiều ưu đãi dành cho sinh viên',"  
				+ "1,''); ",
					
	"INSERT into  packages values("
				+ "33,'VINA',1,'Talk-Teen',1280,0,1480,0,"
				+ "6,0,0,99,250,250"
				+ "0,0,"
				+ "'Gói cước dành cho Thiếu niên',"
				+ "'Gói cước di động trả trước với nhiều ưu đãi dành cho Thiếu niên',"  
				+ "1,''); ",
	
	
	"INSERT into  packages values("
				+ "34,'VINA',1,'My Zone',880,0,1280,0,"
				+ "6,0,0,290,350,250"
				+ "0,0,"
				+ "'Gói cước di động nội vùng',"
				+ "'Gói cước di động trả trước cho phép thuê bao thực hiện cuộc gọi với mức cước ưu đãi trong một khu vực địa lý (Zone) do chủ thuê bao lựa chọn',"  
				+ "1,''); ",				
	

	"INSERT into  packages values("
			+ "35,'MOBI',1,'SIM Ba Khía',1280,0,1480,0,"
			+ "6,0,0,200,250,250"
			+ "0,0,"
			+ "'Gói Khuyến mại đặc biệt dành cho bà con Miền Tây',"
			+ "'Gói cước di động trả trước \n– Gọi liên mạng (ngoại mạng Vinaphone) rẻ hơn sim mạng khác gọi nội mạng\n– Tặng ngay cho thuê bao 30.000 đồng vào tài khoản khuyến mại trong 06 tháng đầu, trong đó thuê bao có 20.000đ gọi liên mạng.',"  
			+ "0,''); " };

    /**
     * Rows for the prefixs table, one INSERT each, with explicit ids 1 to 53 so every install ends
     * up with the same ids. onCreate and the oldVersion below 31 rebuild both run the whole array
     * into a freshly made table, so no id collides there. Ids 43 to 52 are repeated word for word
     * in secondaryPrefixRows, and id 53 in extraPrefixRows. An edit to one of those rows must be
     * copied to the other array, or files upgraded from 31 or 32 end up with text that fresh
     * installs lack. The prefix strings run from one to four characters.
     */
    private static final String[] allPrefixRows = {
        "INSERT into prefixs values(1,'VIETTEL','096'); ",
        "INSERT into prefixs values(2,'VIETTEL','097'); ",
        "INSERT into prefixs values(3,'VIETTEL','098'); ",
        "INSERT into prefixs values(4,'VIETTEL','0163'); ",
        "INSERT into prefixs values(5,'VIETTEL','0164'); ",
        "INSERT into prefixs values(6,'VIETTEL','0165'); ",
        "INSERT into prefixs values(7,'VIETTEL','0166'); ",
        "INSERT into prefixs values(8,'VIETTEL','0167'); ",
        "INSERT into prefixs values(9,'VIETTEL','0168'); ",
        "INSERT into prefixs values(10,'VIETTEL','0169'); ",

        "INSERT into prefixs values(11,'MOBI','090'); ",
        "INSERT into prefixs values(12,'MOBI','093'); ",
        "INSERT into prefixs values(13,'MOBI','0120'); ",
        "INSERT into prefixs values(14,'MOBI','0121'); ",
        "INSERT into prefixs values(15,'MOBI','0122'); ",
        "INSERT into prefixs values(16,'MOBI','0126'); ",
        "INSERT into prefixs values(17,'MOBI','0128'); ",

        "INSERT into prefixs values(18,'VINA','091'); ",
        "INSERT into prefixs values(19,'VINA','094'); ",
        "INSERT into prefixs values(20,'VINA','0123'); ",
        "INSERT into prefixs values(21,'VINA','0124'); ",
        "INSERT into prefixs values(22,'VINA','0125'); ",
        "INSERT into prefixs values(23,'VINA','0127'); ",
        "INSERT into prefixs values(24,'VINA','0129'); ",

        "INSERT into prefixs values(25,'VIETNAM_MOBILE','092'); ",
        "INSERT into prefixs values(26,'VIETNAM_MOBILE','0188'); ",

        "INSERT into prefixs values(27,'SFONE','095'); ",

        "INSERT into prefixs values(28,'GMOBILE','0993'); ",
        "INSERT into prefixs values(29,'GMOBILE','0994'); ",
        "INSERT into prefixs values(30,'GMOBILE','0995'); ",
        "INSERT into prefixs values(31,'GMOBILE','0996'); ",
        "INSERT into prefixs values(32,'GMOBILE','0199'); ",

        "INSERT into prefixs values(33,'VIETTEL','6'); ",
        "INSERT into prefixs values(34,'VIETTEL','2'); ",
        "INSERT into prefixs values(35,'VINA','3'); ",

        "INSERT into prefixs values(36,'VIETTEL','0161'); ",
        "INSERT into prefixs values(37,'VIETTEL','0162'); ",
        "INSERT into prefixs values(38,'VIETTEL','086'); ",

        "INSERT into prefixs values(39,'VINA','8'); ",
        "INSERT into prefixs values(40,'MOBI','9'); ",
        "INSERT into prefixs values(41,'VINA','088'); ",
        "INSERT into prefixs values(42,'MOBI','089'); ",

        "INSERT into prefixs values(43,'VIETTEL','03'); ",
        "INSERT into prefixs values(44,'MOBI','07'); ",
        "INSERT into prefixs values(45,'VINA','081'); ",
        "INSERT into prefixs values(46,'VINA','082'); ",
        "INSERT into prefixs values(47,'VINA','083'); ",
        "INSERT into prefixs values(48,'VINA','084'); ",
        "INSERT into prefixs values(49,'VINA','085'); ",
        "INSERT into prefixs values(50,'VIETNAM_MOBILE','056'); ",
        "INSERT into prefixs values(51,'VIETNAM_MOBILE','058'); ",
        "INSERT into prefixs values(52,'GMOBILE','059'); ",
        "INSERT into prefixs values(53,'VINA','087'); "
    };

    /**
     * The ten rows with ids 43 to 52, applied only when onUpgrade sees oldVersion 31. Each row
     * names its id, so inserting it into a table that already holds that id breaks the primary key
     * and throws. onUpgrade runs these rows inside a single try, so the first such failure ends
     * the loop and the rows after it are not attempted. Row 53 is not in this array; it comes from
     * extraPrefixRows, which onUpgrade runs straight after these in a try of its own.
     */
    private static final String[] secondaryPrefixRows = {
            "INSERT into prefixs values(43,'VIETTEL','03'); ",
            "INSERT into prefixs values(44,'MOBI','07'); ",
            "INSERT into prefixs values(45,'VINA','081'); ",
            "INSERT into prefixs values(46,'VINA','082'); ",
            "INSERT into prefixs values(47,'VINA','083'); ",
            "INSERT into prefixs values(48,'VINA','084'); ",
            "INSERT into prefixs values(49,'VINA','085'); ",
            "INSERT into prefixs values(50,'VIETNAM_MOBILE','056'); ",
            "INSERT into prefixs values(51,'VIETNAM_MOBILE','058'); ",
            "INSERT into prefixs values(52,'GMOBILE','059'); "
        };


    // Seed rows for the services table.
    private static final String[] seedServiceSql = new String[]{
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Imuzik','L\u00e0 d\u1ecbch v\u1ee5 cho ph\u00e9p c\u00e0i \u0111\u1eb7t c\u00e1c b\u1ea3n nh\u1ea1c, ca kh\u00fac ho\u1eb7c nh\u1eefng \u00e2m thanh \u0111\u1ed9c \u0111\u00e1o \u0111\u1ec3 ng\u01b0\u1eddi g\u1ecdi \u0111\u1ebfn \u0111\u01b0\u1ee3c th\u01b0\u1edfng th\u1ee9c trong khi ch\u1edd ng\u01b0\u1eddi nghe nh\u1ea5c m\u00e1y',1,'1221.0','1000.0','DK','HUY 1','\u00a0Chao mung Quy khach den voi dich vu Nhac cho Imuzik cua Viettel. De thay doi nhac cho theo so thich, soan: BN TenBaiHat TenCaSy gui 1000 hoac BN TenBaiHat gui 1000. Huong dan chi tiet DV, soan: HD gui 1221. De huy dich vu, soan: HUY gui 1221. Quy khach con co co hoi gianh duoc 100 TRIEU VND tu Viettel khi soan DK gui 1221(1000d/ngay). LH: 19008198(100d/phut). Tran trong.','Dang ky khong thanh cong do Quy khach dang la thue bao Imuzik','','Quy khach da yeu cau huy goi cuoc thang dich vu Nhac cho Imuzik. Khi huy, Quy khach se bi mat cac bai hat trong bo suu tap. Neu quy khach van muon tiep tuc huy DV, hay soan YES 1 gui 1000 de xac nhan lenh huy. Tran trong.','Huy dich vu Nhac cho thanh cong. De dang ky lai goi cuoc thang, soan tin: DK gui 1221(9000d/thang). Tran trong.',9000.000000,'Th\u00e1ng','- \u0110\u0103ng k\u00fd d\u1ecbch v\u1ee5 L\u1ef1a ch\u1ecdn 01 trong c\u00e1c c\u00e1ch sau: + Qua SMS: G\u00f3i th\u00e1ng: So\u1ea1n tin nh\u1eafn DK1 g\u1eedi 1221 (V\u1edbi g\u00f3i c\u01b0\u1edbc h\u1ecdc sinh (\u00e1p d\u1ee5ng ri\u00eang cho thu\u00ea bao Hischool): so\u1ea1n tin nh\u1eafn DK2 g\u1eedi 1000). G\u00f3i ng\u00e0y: So\u1ea1n tin nh\u1eafn DK5 g\u1eedi 1000. + Qua t\u1ed5ng \u0111\u00e0i t\u1ef1 \u0111\u1ed9ng: G\u1ecdi \u0111\u1ebfn s\u1ed1 1221 v\u00e0 l\u00e0m theo H\u01b0\u1edbng d\u1eabn. + Qua USSD: B\u1ea5m *098*11# b\u1ea5m OK.','T\u1ea5t c\u1ea3 c\u00e1c thu\u00ea bao di \u0111\u1ed9ng, homephone c\u1ee7a Viettel \u0111ang ho\u1ea1t \u0111\u1ed9ng 2 chi\u1ec1u.','Li\u00ean h\u1ec7: 1221 (300 \u0111/ph\u00fat). - Truy c\u1eadp: http://imuzik.com.vn - T\u1ed5ng \u0111\u00e0i: 19008198 (100 \u0111/ph\u00fat). - H\u1ec7 th\u1ed1ng c\u1eeda h\u00e0ng giao d\u1ecbch tr\u1ef1c ti\u1ebfp c\u1ee7a Viettel tr\u00ean to\u00e0n qu\u1ed1c.','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','D\u1ecbch v\u1ee5 \u1ee8ng ng\u00e0y','D\u1ecbch v\u1ee5 cho ph\u00e9p kh\u00e1ch h\u00e0ng ch\u1ee7 \u0111\u1ed9ng \u0111\u1ed5i ti\u1ec1n sang ng\u00e0y s\u1eed d\u1ee5ng cho ch\u00ednh thu\u00ea bao c\u1ee7a kh\u00e1ch h\u00e0ng, ho\u1eb7c t\u1eb7ng ng\u00e0y s\u1eed d\u1ee5ng cho thu\u00ea bao kh\u00e1c.',0,'5225.0','','DK','','','','','','',1000.000000,'1 l\u1ea7n','- \u0110\u0103ng k\u00fd thu\u00ea bao \u0111\u1ec3 \u0111\u01b0\u1ee3c t\u1ef1 \u0111\u1ed9ng \u1ee9ng ng\u00e0y tr\u01b0\u1edbc khi h\u1ebft h\u1ea1n 1 ng\u00e0y, so\u1ea1n: DK g\u1eedi 5225 - Ch\u1ee7 \u0111\u1ed9ng mua cho thu\u00ea bao c\u1ee7a Qu\u00fd kh\u00e1ch, so\u1ea1n: N g\u1eedi 5225 - T\u1eb7ng ng\u00e0y cho thu\u00ea bao kh\u00e1c, so\u1ea1n: N g\u1eedi 5225','- \u0110\u1ed1i v\u1edbi t\u00ednh n\u0103ng mua ng\u00e0y: Thu\u00ea bao di \u0111\u1ed9ng tr\u1ea3 tr\u01b0\u1edbc thu\u1ed9c g\u00f3i c\u01b0\u1edbc c\u00f3 gi\u1edbi h\u1ea1n th\u1eddi gian s\u1eed d\u1ee5ng (Economy) \u0111ang ho\u1ea1t \u0111\u1ed9ng \u00edt nh\u1ea5t 1 chi\u1ec1u tr\u00ean h\u1ec7 th\u1ed1ng - \u0110\u1ed1i v\u1edbi t\u00ednh n\u0103ng t\u1eb7ng ng\u00e0y cho thu\u00ea bao kh\u00e1c: \u0110\u1ed1i v\u1edbi thu\u00ea bao nh\u1eadn: Thu\u00ea bao di \u0111\u1ed9ng tr\u1ea3 tr\u01b0\u1edbc thu\u1ed9c g\u00f3i c\u01b0\u1edbc c\u00f3 gi\u1edbi h\u1ea1n th\u1eddi gian s\u1eed d\u1ee5ng (Economy) \u0111ang ho\u1ea1t \u0111\u1ed9ng \u00edt nh\u1ea5t 1 chi\u1ec1u tr\u00ean h\u1ec7 th\u1ed1ng. \u0110\u1ed1i v\u1edbi thu\u00ea bao t\u1eb7ng: Thu\u00ea bao di \u0111\u1ed9ng Viettel tr\u1ea3 tr\u01b0\u1edbc, tr\u1ea3 sau.','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','All Blocking','Ch\u1eb7n c\u00e1c s\u1ed1 g\u1ecdi hay nh\u1eafn \u0111\u1ebfn thu\u00ea bao c\u1ee7a b\u1ea1n khi b\u1ea1n kh\u00f4ng mu\u1ed1n nh\u1eadn',1,'909.0','','DK','HUY','','','','','',7000.000000,'th\u00e1ng','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','MCA','th\u00f4ng b\u00e1o cu\u1ed9c g\u1ecdi nh\u1ee1 c\u1ee7a Viettel',1,'193.0','','DK','HUY','Quy khach da dang ky thanh cong dich vu MCA (5500d/thang). De xem huong dan, soan HD gui 193. De huy dich vu, soan Huy gui 193. Tran trong.','Yeu cau khong thuc hien thanh cong do Quy khach dang la thue bao dich vu Thong bao cuoc goi nho. De duoc ho tro vui long lien he: 19008198(100d/phut).','','Quy khach dang yeu cau thuc hien huy DV thong bao cuoc goi nho-MCA, de xac nhan soan YES gui 193 de hoan tat viec huy Dich vu. Chi tiet LH 19008198(100d/ph)','Quy khach da huy dich vu bao cuoc goi nho MCA thanh cong. De dang ky lai DV, soan tin DK gui 193. Tran trong.',0.000000,'th\u00e1ng','Tra c\u1ee9u c\u00e1c cu\u1ed9c g\u1ecdi nh\u1ee1 trong ng\u00e0y So\u1ea1n tin DSCG g\u1eedi t\u1edbi 193 Tra c\u1ee9u c\u00e1c cu\u1ed9c g\u1ecdi nh\u1ee1 trong 7 ng\u00e0y qua So\u1ea1n tin DSCG 7 g\u1eedi t\u1edbi 193 Tra c\u1ee9u c\u00e1c cu\u1ed9c g\u1ecdi nh\u1ee1 trong 15 ng\u00e0y v\u1eeba qua So\u1ea1n tin DSCG 15 g\u1eedi t\u1edbi 193 Tra c\u1ee9u c\u00e1c cu\u1ed9c g\u1ecdi nh\u1ee1 trong\u00a0 m\u1ed9t ng\u00e0y n\u00e0o \u0111\u00f3 So\u1ea1n tin DSCG ddmmyyyy g\u1eedi t\u1edbi 193 B\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn t\u00ednh n\u0103ng th\u00f4ng b\u00e1o \u0111\u00e3 b\u1eadt m\u00e1y \u0111\u1ebfn c\u00e1c thu\u00ea bao g\u1ecdi nh\u1ee1 cho b\u1ea1n b\u1eb1ng c\u00e1ch so\u1ea1n THEM s\u1ed1-\u0111i\u1ec7n-tho\u1ea1i-nh\u1eadn g\u1eedi 193. N\u1ebfu mu\u1ed1n x\u00f3a s\u1ed1 \u0111i\u1ec7n tho\u1ea1i kh\u1ecfi danh s\u00e1ch nh\u1eadn th\u00f4ng b\u00e1o b\u1ea1n \u0111\u00e3 b\u1eadt m\u00e1y, b\u1ea1n so\u1ea1n XOA s\u1ed1-\u0111i\u1ec7n-tho\u1ea1i-nh\u1eadn g\u1eedi 193. \u2013 B\u1ea1n c\u00f3 th\u1ec3 nh\u1eadn b\u1ea3n tin t\u1ed5ng h\u1ee3p ho\u1eb7c chi ti\u1ebft b\u1eb1ng c\u00e1ch \u0111\u0103ng k\u00fd \u0111\u1ecbnh d\u1ea1ng nh\u1eadn tin nh\u01b0 sau: + N\u1ebfu mu\u1ed1n nh\u1eadn b\u1ea3n tin d\u01b0\u1edbi d\u1ea1ng t\u1ed5ng h\u1ee3p, so\u1ea1n MCA TH g\u1eedi 193. + N\u1ebfu mu\u1ed1n nh\u1eadn b\u1ea3n tin d\u01b0\u1edbi d\u1ea1ng chi ti\u1ebft, so\u1ea1n MCA CT g\u1eedi 193. \u2013 Th\u00eam v\u00e0o \u0111\u00f3, b\u1ea1n c\u0169ng c\u00f3 th\u1ec3 \u0111\u0103ng k\u00fd nh\u1eadn th\u00f4ng b\u00e1o c\u00e1c cu\u1ed9c g\u1ecdi nh\u1ee1 qua email b\u1eb1ng c\u00e1ch so\u1ea1n DK EM \u0111\u1ecba-ch\u1ec9-email g\u1eedi t\u1edbi 193. Sau \u0111\u00f3 b\u1ea1n nh\u1edb truy c\u1eadp v\u00e0o email ngay v\u00e0 l\u00e0m theo h\u01b0\u1edbng d\u1eabn nh\u00e9!','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Imuzik 3G','Nghe online/xem tr\u1ef1c ti\u1ebfp/t\u1ea3i nh\u1ea1c, video mi\u1ec5n c\u01b0\u1edbc data 3G trong 3h/th\u00e1ng',1,'1226.0','','DK1','HUY1','Quy khach da dang ky thanh cong goi ngay-DV Imuzik 3G(phi 1000d. ngay). MIEN PHI nghe xem tai toan bo cac bai hat, clip HOT nhat tai http://3g.imuzik.com.vn (mien phi cuoc 3G/GPRS. De huy DV, soan HUY1 gui 1226. De lay huong dan, soan HD gui 1226. LH 19008198 (100d/phut).','Quy khach dang su dung goi cuoc Imuzik 3G Quy khach truy cap http://3g.imuzik.com.vn de nghe xem tai toan bo cac bai hat va clip HOT nhat.','','Quy khach da gui yeu cau huy goi cuoc ngay dich vu Imuzik3G. Neu huy, Quy khach se khong d\u01b0\u01a1c nghe xem/tai mien phi toan bo bai hat, video va mien phi cuoc 3G toc do cao khi su dung tai http://3g.imuzik.com.vn. Neu Quy khach van muon tiep tuc huy DV, hay soan YES N gui 1226 de xac nhan lenh huy. Tran trong!','Quy khach da huy goi ngay DV Imuzik3G thanh cong. Khi co nhu cau nghe xem/tai toan bo cac bai hat va ckip ca nhac HOT nhat, Quy khach co the truy cap http://3g.imuzik.com.vn hoac goi 19008198(100d/phut)',1000.000000,'ng\u00e0y','- Qua SMS: so\u1ea1n tin \u0111\u1ebfn \u0111\u1ea7u s\u1ed1 1226 v\u1edbi c\u00fa ph\u00e1p: + \u0110\u0103ng k\u00fd: DK + Xem th\u00f4ng tin th\u1eddi gian s\u1eed d\u1ee5ng d\u1ecbch v\u1ee5: TG + Gia h\u1ea1n th\u1eddi gian s\u1eed d\u1ee5ng d\u1ecbch v\u1ee5: GH + H\u1ee7y \u0111\u0103ng k\u00fd g\u00f3i c\u01b0\u1edbc d\u1ecbch v\u1ee5: HUY + Nh\u1eadn h\u01b0\u1edbng d\u1eabn t\u1eeb d\u1ecbch v\u1ee5: HD - Qua wapsite: T\u1eeb \u0111i\u1ec7n tho\u1ea1i truy c\u1eadp wapsite http://3g.imuzik.com.vn v\u00e0 s\u1eed d\u1ee5ng d\u1ecbch v\u1ee5','- Thu\u00ea bao di \u0111\u1ed9ng tr\u1ea3 tr\u01b0\u1edbc ho\u1eb7c tr\u1ea3 sau c\u1ee7a Viettel \u0111\u00e3 k\u00edch ho\u1ea1t s\u1eed d\u1ee5ng d\u1ecbch\u00a0 v\u1ee5 3G, \u0111\u00e3 \u0111\u0103ng k\u00fd th\u00e0nh c\u00f4ng d\u1ecbch v\u1ee5 Data - M\u00e1y \u0111i\u1ec7n tho\u1ea1i c\u00f3 h\u1ed7 tr\u1ee3 3G v\u00e0 Streaming.','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Imuzik 3G','Nghe online/xem tr\u1ef1c ti\u1ebfp/t\u1ea3i nh\u1ea1c, video mi\u1ec5n c\u01b0\u1edbc data 3G trong 3h/th\u00e1ng',0,'1226.0','','DK7','HUY7','Quy khach da dang ky thanh cong goi tuan -DV Imuzik 3G (phi 5000d/07 ngay). MIEN PHI nghe xem toan bo cac bai hat, clip HOT nhat tai http://3g.imuzik.zom.vn (mien phi cuoc 3G/GPRS). De huy dich vu, soan HUY7 gui 1226. De lay huong dan, soan HD gui 1226. LH 19008198 (100d/p).','Quy khach dang su dung goi cuoc Imuzik 3G Quy khach truy cap http://3g.imuzik.com.vn de nghe xem tai toan bo cac bai hat va clip HOT nhat.','','Quy khach da gui yeu cau huy goi cuoc tuan dich vu Imuzik3G. Neu huy, Quy khach se khong d\u01b0\u01a1c nghe xem/tai mien phi toan bo bai hat, video va mien phi cuoc 3G toc do cao khi su dung tai http://3g.imuzik.com.vn. Neu Quy khach van muon tiep tuc huy DV, hay soan YES T gui 1226 de xac nhan lenh huy. Tran trong!','',5000.000000,'Tu\u1ea7n','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','MobileTV','Xem truy\u1ec1n h\u00ecnh tr\u00ean di \u0111\u1ed9ng mi\u1ec5n c\u01b0\u1edbc data 3G',1,'1331.0','','G\u00f3i Lite: DK1 G\u00f3i Basic: DK','G\u00f3i Lite HUY g\u1eedi 1331 (100\u0111/SMS) G\u00f3i Basic G\u00f3i VTC: So\u1ea1n HUY VTC g\u1eedi 1331 (100\u0111/SMS)','','','','','',0.000000,'Th\u00e1ng','\u2013 Sau khi \u0111\u0103ng k\u00fd xem truy\u1ec1n h\u00ecnh tr\u00ean di \u0111\u1ed9ng c\u1ee7a Viettel th\u00e0nh c\u00f4ng, b\u1ea1n truy c\u1eadp v\u00e0o website: \u00a0http://mobitv.vn, sau \u0111\u00f3 xem truy\u1ec1n h\u00ecnh ho\u00e0n to\u00e0n mi\u1ec5n ph\u00ed c\u01b0\u1edbc data 3G. \u2013 B\u1ea1n c\u00f3 th\u1ec3 t\u1ea3i \u1ee9ng d\u1ee5ng MobiTV v\u1ec1 m\u00e1y v\u00e0 xem qua \u1ee9ng d\u1ee5ng. \u2013 \u0110\u1ec3 ki\u1ec3m tra s\u1ed1 gi\u1edd c\u00f2n l\u1ea1i \u0111\u01b0\u1ee3c xem mi\u1ec5n ph\u00ed, b\u1ea1n so\u1ea1n TG g\u1eedi t\u1edbi 1331. B\u1ea1n c\u0169ng c\u00f3 th\u1ec3 mua th\u00eam gi\u1edd v\u1edbi chi ph\u00ed 2.000\u0111/h: So\u1ea1n tin GH \u00a0s\u1ed1 gi\u1edd\u00a0g\u1eedi t\u1edbi 1331.','\u2013 Thu\u00ea bao Viettel \u0111ang ho\u1ea1t \u0111\u1ed9ng, \u0111\u00e3 \u0111\u0103ng k\u00fd s\u1eed d\u1ee5ng m\u1ed9t g\u00f3i c\u01b0\u1edbc 3G Viettel. \u2013 \u0110i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n c\u1ea7n h\u1ed7 tr\u1ee3 t\u00ednh n\u0103ng streaming, ch\u1ea1y \u0111\u01b0\u1ee3c video clip.','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','ISign','Ch\u1eef k\u00fd cu\u1ed9c g\u1ecdi',1,'9002.0','','DK\u00a0','HUY','','','','','',6000.000000,'Th\u00e1ng','Th\u00f4ng \u0111i\u1ec7p, ch\u1eef k\u00fd c\u1ee7a b\u1ea1n s\u1ebd hi\u1ec3n th\u1ecb trong m\u1ed7i cu\u1ed9c g\u1ecdi tho\u1ea1i khi b\u1ea1n \u0111\u0103ng k\u00fd iSign c\u1ee7a Viettel. \u2013 Hi\u1ec7n \u0111\u1ea1i v\u00e0 c\u00e1 t\u00ednh trong t\u1eebng cu\u1ed9c g\u1ecdi \u2013 K\u1ebft n\u1ed1i b\u1ea1n b\u00e8, chia x\u1ebb y\u00eau th\u01b0\u01a1ng \u2013 C\u1eadp nh\u1eadt v\u00e0 tho\u00e1i m\u00e1i s\u1eed d\u1ee5ng v\u1edbi kho s\u01b0u t\u00e2m ch\u1eef k\u00fd \u0111\u1ed9c \u0111\u00e1o, danh ng\u00f4n \u2026 \u2013 Isign th\u01b0\u01a1ng m\u1ea1i gi\u00fap b\u1ea1n truy\u1ec1n th\u00f4ng c\u00e1c ch\u01b0\u01a1ng tr\u00ecnh khuy\u1ebfn m\u1ea1i, s\u1ea3n ph\u1ea9m m\u1edbi\u2026 tr\u00ean m\u1ed7i cu\u1ed9c g\u1ecdi b\u1ea1n g\u1ecdi \u0111\u1ebfn.','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Mnews','Th\u1ec3 thao v\u0103n h\u00f3a',1,'9222.0','','DK \u00a0 TTVH','HUY TTVH','','','','','',0.000000,'Th\u00e1ng','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Mnews','B\u00f3ng \u0111\u00e1',1,'9222.0','','\u00a0DK \u00a0BD','HUY BD','','','','','',0.000000,'Th\u00e1ng','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Mnews','S\u1ee9c kh\u1ecfe gia \u0111\u00ecnh',1,'9222.0','','DK \u00a0 \u00a0SKGD','HUY SKGD','','','','','',0.000000,'Th\u00e1ng','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Mnews','S\u1ed1ng kh\u1ecfe',1,'9222.0','','DK \u00a0 SK','HUY SK','','','','','',0.000000,'Th\u00e1ng','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Mnews','V\u0103n h\u00f3a \u1ea9m th\u1ef1c',1,'9222.0','','DK \u00a0VHAT \u00a0','HUY VHAT','','','','','',0.000000,'Th\u00e1ng','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','VT100','g\u00f3i c\u01b0\u1edbc khuy\u1ebfn m\u00e3i \u0111\u1eb7c bi\u1ec7t d\u00e0nh ri\u00eang cho c\u00e1c thu\u00ea bao sinh vi\u00ean nh\u1eafn tin, g\u1ecdi n\u1ed9i m\u1ea1ng t\u1eb9t ga kh\u00f4ng lo h\u1ebft t\u00e0i kho\u1ea3n',1,'109.0','','VT100','HUYVT','','','','','',0.000000,'1 l\u1ea7n','\u2013 C\u01b0\u1edbc ph\u00ed/l\u1ea7n \u0111\u0103ng k\u00fd: 2.500\u0111 \u2013 B\u1ea1n s\u1ebd \u0111\u01b0\u1ee3c mi\u1ec5n ph\u00ed 200sms s\u1eed d\u1ee5ng \u0111\u1ebfn 24h trong ng\u00e0y, g\u1ecdi n\u1ed9i m\u1ea1ng ch\u1ec9 c\u00f2n 200\u0111/ph\u00fat. \u2013 C\u00fa ph\u00e1p \u0111\u0103ng k\u00fd:\u00a0\u00a0VT100 g\u1eedi \u0111\u1ebfn 109 (100\u0111/sms). \u2013 Mu\u1ed1n ki\u1ec3m tra xem c\u00f2n bao nhi\u00eau tin nh\u1eafn mi\u1ec5n ph\u00ed trong g\u00f3i so\u1ea1n:\u00a0KT100 g\u1eedi 109 (100\u0111/sms). \u2013 Mu\u1ed1n bi\u1ebft r\u00f5 h\u01b0\u1edbng d\u1eabn v\u1ec1 c\u00e1ch s\u1eed d\u1ee5ng g\u00f3i c\u01b0\u1edbc so\u1ea1n:\u00a0HD100 g\u1eedi 109 (100\u0111/sms). \u2013 G\u00f3i c\u01b0\u1edbc VT100 c\u1ee7a Viettel s\u1ebd t\u1ef1 \u0111\u1ed9ng gia h\u1ea1n sau khi h\u1ebft th\u1eddi h\u1ea1n g\u00f3i l\u00e0 24h h\u00e0ng ng\u00e0y khi t\u00e0i kho\u1ea3n sinh vi\u00ean c\u1ee7a b\u1ea1n c\u00f2n \u0111\u1ee7 2.500\u0111. \u2013 N\u1ebfu b\u1ea1n kh\u00f4ng mu\u1ed1n s\u1eed d\u1ee5ng g\u00f3i VT100, h\u00e3y h\u1ee7y tr\u01b0\u1edbc 24h h\u00e0ng ng\u00e0y v\u1edbi c\u00fa ph\u00e1p: HUYVT g\u1eedi 109 nh\u00e9.','\u0110\u1ec3 \u0111\u0103ng k\u00fd VT100 th\u00e0nh c\u00f4ng th\u00ec sim c\u1ee7a b\u1ea1n ph\u1ea3i l\u00e0 sim sinh vi\u00ean Viettel v\u00e0 c\u00f3 s\u1ed1 d\u01b0 t\u00e0i kho\u1ea3n g\u1ed1c t\u1ed1i thi\u1ec3u l\u00e0 2.600 vn\u0111 nh\u00e9. V\u00e0\u00a0s\u1ed1 tin nh\u1eafn \u0111\u0103ng k\u00fd g\u00f3i VT100 c\u00f2n l\u1ea1i s\u1ebd kh\u00f4ng \u0111\u01b0\u1ee3c b\u1ea3o l\u01b0u sang ng\u00e0y h\u00f4m sau \u0111\u00e2u nh\u00e9.','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','X\u1ed5 s\u1ed1 Mi\u1ec1n B\u1eafc',1,'5055.0','','XSMB','HUY XSMB','','','','','',0.000000,'Ng\u00e0y','S\u1ed1 l\u01b0\u1ee3ng tin nh\u1eadn: 1 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','X\u1ed5 s\u1ed1 Mi\u1ec1n Nam',1,'5055.0','','XSMN','HUY XSMN','','','','','',0.000000,'Ng\u00e0y','1 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','X\u1ed5 s\u1ed1 Mi\u1ec1n Trung',1,'5055.0','','XSMT','HUY XSMT','','','','','',0.000000,'Ng\u00e0y','1 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','Th\u00f4ng tin b\u00f3ng \u0111\u00e1',1,'5055.0','','BD','HUY BD','','','','','',0.000000,'Ng\u00e0y','1-2SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','\u0110i\u1ec3m b\u00e1o c\u00e1c th\u00f4ng tin kinh t\u1ebf, t\u00e0i ch\u00ednh, v\u0103n h\u00f3a, s\u1ef1 ki\u1ec7n HOT nh\u1ea5t trong ng\u00e0y',0,'5055.0','','DB','HUY DB','','','','','',0.000000,'Ng\u00e0y','2-3 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','T\u1eed vi theo cung ho\u00e0ng \u0111\u1ea1o',1,'5055.0','','TUVI\u00a0\u00a0\u00a0 sinh','HUY TUVI','','','','','',0.000000,'1 l\u1ea7n','S\u1ed1 l\u01b0\u1ee3ng tin nh\u1eadn: 2-3 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','Truy\u1ec7n c\u01b0\u1eddi',1,'5055.0','','TC','HUY TC','','','','','',0.000000,'1 l\u1ea7n','2-3 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','Th\u00f4ng tin t\u01b0 v\u1ea5n s\u1ee9c kh\u1ecfe',1,'5055.0','','SK','HUY SK','','','','','',0.000000,'1 l\u1ea7n','2-3 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','Th\u00f4ng tin th\u1eddi ti\u1ebft',1,'5055.0','','TT','HUY TT','','','','','',0.000000,'1 l\u1ea7n','1 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','Th\u00f4ng tin th\u1ecb tr\u01b0\u1eddng',1,'5055.0','','TG','HUY TG','','','','','',0.000000,'Ng\u00e0y','1-2SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','Th\u00f4ng tin ph\u00e1p lu\u1eadt',1,'5055.0','','PL','HUY PL','','','','','',0.000000,'Ng\u00e0y','2-3 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','Th\u00f4ng tin ng\u00e0y t\u1ed1t x\u1ea5u',1,'5055.0','','PT','HUY PT','','','','','',0.000000,'Ng\u00e0y','2 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','Th\u00f4ng tin chuy\u1ec3n nh\u01b0\u1ee3ng v\u00e0 c\u00e1c tin HOT v\u1ec1 b\u00f3ng \u0111\u00e1',1,'5055.0','','BD CN','HUY DB','','','','','',0.000000,'Ng\u00e0y','1-2SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','th\u00f4ng tin \u00c2m nh\u1ea1c',1,'5055.0','','NC','HUY_NC','','','','','',0.000000,'1 l\u1ea7n','1 l\u1ea7n/tu\u1ea7n 2-3 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','th\u00f4ng tin v\u1ec1 S\u00e1ch hay.',1,'5055.0','','SACH','HUY_SACH','','','','','',0.000000,'1 l\u1ea7n','2 l\u1ea7n/tu\u1ea7n 2-3 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','th\u00f4ng tin Game hot',1,'5055.0','','GAME','HUY_GAME','','','','','',0.000000,'1 l\u1ea7n','1 l\u1ea7n/tu\u1ea7n 2-3 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','l\u1ecbch phim truy\u1ec1n h\u00ecnh.',1,'5055.0','','TV','HUY_TV','','','','','',0.000000,'1 l\u1ea7n','1 l\u1ea7n/ng\u00e0y 2-3 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyNews','G\u00f3i d\u1ecbch v\u1ee5 th\u00f4ng tin ch\u1ee9ng kho\u00e1n',1,'5055.0','','CK','HUY CK','','','','','',0.000000,'1 l\u1ea7n','1 l\u1ea7n/ng\u00e0y 1-2 SMS/l\u1ea7n','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','SMS100','g\u00f3i khuy\u1ebfn m\u1ea1i SMS100 Viettel d\u00e0nh cho c\u00e1c thu\u00ea bao nh\u1eadn \u0111\u01b0\u1ee3c tin nh\u1eafn khuy\u1ebfn m\u1ea1i',0,'170.0','','SMS100','huysms','','','','','',0.000000,'1 l\u1ea7n','\u2013 C\u01b0\u1edbc ph\u00ed tr\u1ecdn g\u00f3i: 3000\u0111/l\u1ea7n \u0111\u0103ng k\u00fd. \u2013 Th\u1eddi h\u1ea1n s\u1eed d\u1ee5ng g\u00f3i khuy\u1ebfn m\u1ea1i: trong v\u00f2ng 24h k\u1ec3 t\u1eeb th\u1eddi \u0111i\u1ec3m \u0111\u0103ng k\u00fd g\u00f3i khuy\u1ebfn m\u1ea1i th\u00e0nh c\u00f4ng. B\u1ea1n c\u00f3 th\u1ec3 \u0111\u0103ng k\u00fd g\u00f3i khuy\u1ebfn m\u1ea1i SMS100 Viettel nhi\u1ec1u l\u1ea7n, c\u00e1c tin\u00a0 nh\u1eafn n\u1ed9i m\u1ea1ng v\u00e0 th\u1eddi h\u1ea1n s\u1eed d\u1ee5ng s\u1ebd \u0111\u01b0\u1ee3c c\u1ed9ng d\u1ed3n n\u00ean b\u1ea1n y\u00ean t\u00e2m nh\u1eafn tin ch\u1ec9 v\u1edbi m\u1ee9c gi\u00e1 b\u1eb1ng 2/3 m\u1ee9c gi\u00e1 th\u01b0\u1eddng nh\u00e9! \u0110\u1ec3 ki\u1ec3m tra xem thu\u00ea bao c\u1ee7a m\u00ecnh c\u00f2n bao nhi\u00eau tin nh\u1eafn trong g\u00f3i khuy\u1ebfn m\u1ea1i, b\u1ea1n so\u1ea1n KT g\u1eedi 170.','\u0110\u1ed1i t\u01b0\u1ee3ng \u00e1p d\u1ee5ng: cho c\u00e1c thu\u00ea bao Viettel n\u1eb1m trong danh s\u00e1ch \u0111\u01b0\u1ee3c khuy\u1ebfn m\u1ea1i g\u00f3i SMS100. \u0110\u1ec3 bi\u1ebft thu\u00ea bao c\u1ee7a m\u00ecnh c\u00f3 n\u1eb1m trong danh s\u00e1ch \u0111\u00f3 hay kh\u00f4ng, b\u1ea1n so\u1ea1n KM g\u1eedi 266 (200\u0111/sms).','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','SMS Translator','D\u1ecbch thu\u1eadt qua tin nh\u1eafn',1,'9197.0','','DK','HUY','','','','','',0.000000,'Th\u00e1ng','S\u1eed d\u1ee5ng SMS Translator gi\u00fap kh\u00e1ch h\u00e0ng d\u1ecbch t\u1eebng t\u1eeb ho\u1eb7c t\u1eebng \u0111o\u1ea1n v\u0103n b\u1ea3n ng\u1eafn ti\u1ebfng anh m\u1ecdi l\u00fac, m\u1ecdi n\u01a1i m\u1ed9t c\u00e1ch nhanh ch\u00f3ng m\u00e0 kh\u00f4ng ph\u1ea3i s\u1eed d\u1ee5ng t\u1eeb \u0111i\u1ec3n hay truy c\u1eadp internet.C\u00e1ch s\u1eed d\u1ee5ng \u0111\u01a1n gi\u1ea3n kh\u00e1ch h\u00e0ng ch\u1ec9 c\u1ea7n so\u1ea1n tin nh\u1eafn c\u00f3 ch\u1ee9a n\u1ed9i dung c\u1ea7n d\u1ecbch r\u1ed3i g\u1eedi \u0111\u1ebfn \u0111\u1ea7u s\u1ed1 c\u1ee7a d\u1ecbch v\u1ee5. D\u1ecbch t\u1eeb Anh-Vi\u1ec7t: so\u1ea1n tin TS [Tu can tra] g\u1eedi \u0111\u1ebfn 9197.Ki\u1ec3m tra xem c\u00f2n bao nhi\u00eau tin nh\u1eafn tra c\u1ee9u \u0111\u01b0\u1ee3c mi\u1ec5n ph\u00ed: so\u1ea1n tin KT g\u1eedi \u0111\u1ebfn 9197.\u0110\u1ec3 \u0111\u01b0\u1ee3c h\u01b0\u1edbng d\u1eabn v\u1ec1 d\u1ecbch v\u1ee5: so\u1ea1n tin HD g\u1eedi \u0111\u1ebfn 9197.','Gi\u00e1 c\u01b0\u1edbc thu\u00ea bao d\u1ecbch v\u1ee5: 3.000 \u0111/th\u00e1ng (\u0111\u00e3 bao g\u1ed3m 10% VAT).Mi\u1ec5n c\u01b0\u1edbc 100 tin nh\u1eafn tra t\u1eeb \u0111\u1ea7u ti\u00ean cho m\u1ed7i th\u00e1ng.Gi\u00e1 c\u01b0\u1edbc tin nh\u1eafn tra c\u1ee9u v\u01b0\u1ee3t tr\u1ed9i (ngo\u00e0i 100 tin nh\u1eafn): 100\u0111/tin.T\u00ednh ph\u00ed 100 \u0111/1 tin g\u1eedi \u0111\u1ebfn \u0111\u1ea7u s\u1ed1 9197 \u0111\u1ed1i v\u1edbi c\u00e1c c\u00fa ph\u00e1p: HUY, KT, HD v\u00e0 sai c\u00fa ph\u00e1p.','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','MT5 Viettel','D\u00f9ng 3G c\u1ee7a viettel trong 1 ng\u00e0y c\u00f3 1GB t\u1ed1c \u0111\u1ed9 cao( ch\u1ec9 d\u00f9ng cho tr\u1ea3 tr\u01b0\u1edbc)',1,'191.0','','MT5','OFF MT5','','','','','',0.000000,'1 l\u1ea7n','\u2013 MT5 ch\u00ednh l\u00e0 l\u00e0 t\u00ean g\u00f3i 3G 1 ng\u00e0y c\u1ee7a Viettel \u2013 C\u01b0\u1edbc \u0111\u0103ng k\u00fd 3G 1 ng\u00e0y c\u1ee7a Viettel: 5000\u0111/ l\u1ea7n. \u2013 Data 3G Viettel mi\u1ec5n ph\u00ed: 1GB t\u1ed1c \u0111\u1ed9 cao \u2013 Th\u1eddi h\u1ea1n g\u00f3i c\u01b0\u1edbc: 24h. \u2013 G\u00f3i c\u01b0\u1edbc MT5 Viettel s\u1ebd t\u1ef1 \u0111\u1ed9ng \u0111\u01b0\u1ee3c gia h\u1ea1n n\u00ean n\u1ebfu b\u1ea1n mu\u1ed1n h\u1ee7y gia h\u1ea1n g\u00f3i MT5, b\u1ea1n c\u00f3 th\u1ec3 so\u1ea1n: OFF MT5 g\u1eedi t\u1edbi 191. \u2013 Trong th\u1eddi h\u1ea1n s\u1eed d\u1ee5ng g\u00f3i c\u01b0\u1edbc, \u0111\u1ec3 ki\u1ec3m tra dung l\u01b0\u1ee3ng mi\u1ec5n ph\u00ed c\u00f2n l\u1ea1i c\u1ee7a g\u00f3i c\u01b0\u1edbc MT5 b\u1ea1n so\u1ea1n: KTTK g\u1eedi t\u1edbi 191. N\u1ebfu b\u1ea1n l\u1ea7n \u0111\u1ea7u ti\u00ean s\u1eed d\u1ee5ng d\u1ecbch v\u1ee5 3G Viettel, b\u1ea1n h\u00e3y c\u00e0i \u0111\u1eb7t 3G Viettel cho \u0111i\u1ec7n tho\u1ea1i b\u1eb1ng c\u00e1ch so\u1ea1n tin : CAUHINH g\u1eedi t\u1edbi 170.','G\u00f3i c\u01b0\u1edbc MT5 ch\u1ec9 d\u00e0nh cho m\u1ed9t s\u1ed1 thu\u00ea bao nh\u1ea5t \u0111\u1ecbnh c\u1ee7a Viettel. B\u1ea1n h\u00e3y so\u1ea1n KM g\u1eedi 266 \u0111\u1ec3 ki\u1ec3m tra xem m\u00ecnh c\u00f3 thu\u1ed9c \u0111\u1ed1i t\u01b0\u1ee3ng \u0111\u01b0\u1ee3c h\u01b0\u1edfng khuy\u1ebfn m\u1ea1i g\u00f3i MT5 kh\u00f4ng','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Mobile Internet 3G','D\u1ecbch v\u1ee5 Mobile Internet l\u00e0 d\u1ecbch v\u1ee5 truy nh\u1eadp Internet tr\u1ef1c ti\u1ebfp t\u1eeb m\u00e1y \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng c\u00f3 s\u1eed d\u1ee5ng s\u1ed1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng c\u1ee7a Viettel.',1,'191.0','','Tengoicuoc','Huy','','','','','',0.000000,'','- Qu\u00fd kh\u00e1ch c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng c\u00e1c g\u00f3i Mobile Internet c\u1ee7a Viettel b\u1eb1ng m\u00e1y di \u0111\u1ed9ng c\u00f3 h\u1ed7 tr\u1ee3 truy c\u1eadp Internet. T\u1ed1c \u0111\u1ed9 s\u1eed d\u1ee5ng Internet ph\u1ee5 thu\u1ed9c v\u00e0o m\u00e1y di \u0111\u1ed9ng c\u1ee7a b\u1ea1n ho\u1eb7c ph\u1ee5 thu\u1ed9c v\u00e0o khu v\u1ef1c b\u1ea1n s\u1eed d\u1ee5ng c\u00f3 s\u00f3ng 2G ho\u1eb7c 3G. - \u01afu \u0111i\u1ec3m c\u1ee7a d\u1ecbch v\u1ee5 Mobile Internet l\u00e0 c\u00f3 th\u1ec3 truy c\u1eadp Internet nhang ch\u00f3ng, ti\u1ec7n l\u1ee3i m\u1ecdi l\u00fac m\u1ecdi n\u01a1i, b\u1ea5t k\u1ef3 \u0111\u00e2u c\u00f3 s\u00f3ng c\u1ee7a Viettel.','Thu\u00ea bao di \u0111\u1ed9ng tr\u1ea3 tr\u01b0\u1edbc & tr\u1ea3 sau c\u1ee7a Viettel.','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Mclip','di\u0323ch vu\u0323 cho ph\u00e9p xem tr\u1ef1c tuy\u1ebfn ho\u1eb7c t\u1ea3i clip v\u1ec1 m\u00e1y \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng.',1,'9120.0','','DK','HUY','','','','','',0.000000,'Tu\u1ea7n','\u0110\u0103ng k\u00fd g\u00f3i c\u01b0\u1edbc tu\u1ea7n: t\u1eeb \u0111i\u1ec7n tho\u1ea1i truy c\u1eadp wapsite http://mclip.vn. B\u1ea5m \u201c\u0110\u0103ng k\u00fd \u0111\u1ec3 xem video mi\u1ec5n ph\u00ed kh\u00f4ng gi\u1edbi h\u1ea1n\u201d, sau \u0111\u00f3 b\u1ea5m \u201c\u0110\u1ed3ng \u00fd\u201d \u0111\u1ec3 x\u00e1c nh\u1eadn \u0111\u0103ng k\u00fd.Xem video: kh\u00e1ch h\u00e0ng click v\u00e0o clip mu\u1ed1n xem, sau \u0111\u00f3 b\u1ea5m \u201cXem video\u201d \u1edf d\u01b0\u1edbi clip, b\u1ea5m \u201c\u0110\u1ed3ng \u00fd\u201d \u0111\u1ec3 x\u00e1c nh\u1eadn (n\u1ebfu h\u1ec7 th\u1ed1ng y\u00eau c\u1ea7u)T\u1ea3i video: kh\u00e1ch h\u00e0ng click v\u00e0o clip mu\u1ed1n t\u1ea3i, sau \u0111\u00f3 b\u1ea5m \u201cT\u1ea3i xu\u1ed1ng\u201d \u1edf d\u01b0\u1edbi clip, b\u1ea5m \u201c\u0110\u1ed3ng \u00fd\u201d \u0111\u1ec3 x\u00e1c nh\u1eadn.','G\u00f3i c\u01b0\u1edbc m\u1eb7c \u0111\u1ecbnh: Xem video: 2000 \u0111/l\u1ea7n, xem l\u1ea1i mi\u1ec5n ph\u00ed trong 24 gi\u1edd T\u1ea3i video: 3000 \u0111/l\u1ea7n, xem l\u1ea1i mi\u1ec5n ph\u00ed trong 24 gi\u1eddPh\u00ed data: kh\u00e1ch h\u00e0ng tr\u1ea3 theo g\u00f3i c\u01b0\u1edbc data \u0111\u00e3 \u0111\u0103ng k\u00fd G\u00f3i c\u01b0\u1edbc tu\u1ea7n: Ph\u00ed thu\u00ea bao: 5000 \u0111/7 ng\u00e0yXem video: mi\u1ec5n ph\u00ed T\u1ea3i video: 3000 \u0111/l\u1ea7n, xem l\u1ea1i mi\u1ec5n ph\u00ed trong 24 gi\u1edd Ph\u00ed data: kh\u00e1ch h\u00e0ng tr\u1ea3 theo g\u00f3i c\u01b0\u1edbc data \u0111\u00e3 \u0111\u0103ng k\u00fd.','Xem th\u00f4ng tin h\u01b0\u1edbng d\u1eabn v\u1ec1 d\u1ecbch v\u1ee5: so\u1ea1n HD g\u1eedi 9120Xem th\u00f4ng tin v\u1ec1 gi\u00e1 c\u01b0\u1edbc d\u1ecbch v\u1ee5: so\u1ea1n GIA g\u1eedi 9120','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Anybook','cung c\u1ea5p c\u00e1c n\u1ed9i dung s\u00e1ch, truy\u1ec7n, t\u1ea1p ch\u00ed, t\u00e0i li\u1ec7u, chuy\u00ean \u0111\u1ec1 v\u00e0 c\u00e1c th\u1ec3 lo\u1ea1i v\u0103n b\u1ea3n \u0111\u1ecdc, audio kh\u00e1c tr\u00ean di \u0111\u1ed9ng, th\u00f4ng qua c\u00e1c k\u00eanh website, wapsite v\u00e0 client gi\u00fap kh\u00e1ch h\u00e0ng c\u00f3 th\u1ec3 c\u1eadp nh\u1eadt th\u00f4ng tin ki\u1ebfn th\u1ee9c m\u1ecdi l\u00fac m\u1ecdi n\u01a1i.',1,'2828.0','','DK\u00a0','HUY','','','','','',0.000000,'Th\u00e1ng','\u0110\u0103ng k\u00fd g\u00f3i c\u01b0\u1edbc Member, so\u1ea1n: DK\u00a0 G\u1eedi\u00a0 2828 T\u1ea3i \u1ee9ng d\u1ee5ng: - H\u1ec7 \u0111i\u1ec1u h\u00e0nh Android, so\u1ea1n: A1 G\u1eedi 2828, th\u1ef1c hi\u1ec7n t\u1ea3i v\u00e0 c\u00e0i \u0111\u1eb7t theo h\u01b0\u1edbng d\u1eabn. - H\u1ec7 \u0111i\u1ec1u h\u00e0nh iOS, so\u1ea1n: A2 G\u1eedi 2828, th\u1ef1c hi\u1ec7n t\u1ea3i v\u00e0 c\u00e0i \u0111\u1eb7t theo h\u01b0\u1edbng d\u1eabn.','- Thu\u00ea bao di \u0111\u1ed9ng Viettel \u0111\u00e3 \u0111\u0103ng k\u00fd d\u1ecbch v\u1ee5 Mobile internet (GPRS/EDGE/3G). - H\u1ed7 tr\u1ee3 t\u1ed1t nh\u1ea5t cho c\u00e1c thi\u1ebft b\u1ecb s\u1eed d\u1ee5ng h\u1ec7 \u0111i\u1ec1u h\u00e0nh iOS v\u00e0 Android 2.2 tr\u1edf l\u00ean.','Truy c\u1eadp Website: http://anybook.vn T\u1ed5ng \u0111\u00e0i 19008198 (100 \u0111/ph\u00fat) H\u1ec7 th\u1ed1ng c\u1eeda h\u00e0ng Giao d\u1ecbch tr\u1ef1c ti\u1ebfp c\u1ee7a Viettel tr\u00ean To\u00e0n qu\u1ed1c','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','websurf','Web Surf l\u00e0 gi\u1ea3i ph\u00e1p h\u1ed7 tr\u1ee3 kh\u00e1ch h\u00e0ng xem h\u1ea7u h\u1ebft c\u00e1c trang web tr\u00ean \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng m\u00e0 kh\u00f4ng l\u00e0m thay \u0111\u1ed5i n\u1ed9i dung c\u1ee7a trang web \u0111\u00f3.',0,'191.0','','','Huy','','','','','',0.000000,'','D\u1ecbch v\u1ee5 n\u00e0y Viettel cung c\u1ea5p ho\u00e0n to\u00e0n mi\u1ec5n ph\u00ed. Tuy nhi\u00ean khi kh\u00e1ch h\u00e0ng s\u1eed d\u1ee5ng http://mgate.vn \u0111\u1ec3 truy c\u1eadp c\u00e1c trang web, kh\u00e1ch h\u00e0ng tr\u1ea3 ph\u00ed DATA (GPRS/EDGE/3G) theo g\u00f3i c\u01b0\u1edbc kh\u00e1ch h\u00e0ng \u0111\u0103ng k\u00fd.','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DT50','Ch\u1ec9 d\u00f9ng cho KH nh\u1eadn \u0111\u01b0\u1ee3c tin nh\u1eafn khuy\u1ebfn m\u1ea1i',0,'109.0','','DT50','','','','','','',0.000000,'Th\u00e1ng','Khi \u0111\u00e3 \u0111\u0103ng k\u00fd b\u1ea1n s\u1ebd kh\u00f4ng h\u1ee7y \u0111\u01b0\u1ee3c, sau khi s\u1eed d\u1ee5ng h\u1ebft th\u1eddi h\u1ea1n 30 ng\u00e0y, b\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn gia h\u1ea1n ti\u1ebfp ho\u1eb7c kh\u00f4ng. \u0110\u0103ng k\u00fd g\u00f3i khuy\u1ebfn m\u1ea1i DT50 Viettel, b\u1ea1n s\u1ebd \u0111\u01b0\u1ee3c 250 MB data truy c\u1eadp m\u1ea1ng 3G c\u1ee7a Viettel t\u1ed1c \u0111\u1ed9 t\u1ed1i \u0111a v\u00e0 250 ph\u00fat cho ph\u00e9p b\u1ea1n g\u1ecdi n\u1ed9i m\u1ea1ng Vinaphone mi\u1ec5n ph\u00ed, c\u01b0\u1edbc \u0111\u0103ng k\u00fd l\u00e0 50.000\u0111, h\u1ea1n s\u1eed d\u1ee5ng trong 30 ng\u00e0y. 250 ph\u00fat 250 MB','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DT100','Ch\u1ec9 d\u00f9ng cho KH nh\u1eadn \u0111\u01b0\u1ee3c tin nh\u1eafn khuy\u1ebfn m\u1ea1i',0,'109.0','','DT100','','','','','','',0.000000,'Th\u00e1ng','Khi \u0111\u00e3 \u0111\u0103ng k\u00fd b\u1ea1n s\u1ebd kh\u00f4ng h\u1ee7y \u0111\u01b0\u1ee3c, sau khi s\u1eed d\u1ee5ng h\u1ebft th\u1eddi h\u1ea1n 30 ng\u00e0y, b\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn gia h\u1ea1n ti\u1ebfp ho\u1eb7c kh\u00f4ng. \u0110\u0103ng k\u00fd g\u00f3i khuy\u1ebfn m\u1ea1i DT100 Viettel, b\u1ea1n c\u00f3 th\u1ec3 ti\u1ebft ki\u1ec7m nhi\u1ec1u h\u01a1n n\u1eefa, v\u1edbi data mi\u1ec5n ph\u00ed truy c\u1eadp 3G l\u00ean \u0111\u1ebfn 750 MB, s\u1ed1 ph\u00fat g\u1ecdi n\u1ed9i m\u1ea1ng Viettel\u00a0mi\u1ec5n ph\u00ed l\u00e0 750 ph\u00fat, c\u01b0\u1edbc ph\u00ed ch\u1ec9 100.000\u0111/ l\u1ea7n \u0111\u0103ng k\u00fd, s\u1eed d\u1ee5ng trong v\u00f2ng 30 ng\u00e0y. DT100 C\u00f3 750 ph\u00fat 750 MB','\u2013 Th\u1eddi h\u1ea1n s\u1eed d\u1ee5ng c\u1ee7a g\u00f3i c\u01b0\u1edbc \u0111\u01b0\u1ee3c t\u00ednh t\u1eeb th\u1eddi \u0111i\u1ec3m m\u00e0 b\u1ea1n \u0111\u0103ng k\u00fd th\u00e0nh c\u00f4ng g\u00f3i c\u01b0\u1edbc. \u2013 Khi b\u1ea1n s\u1eed d\u1ee5ng h\u1ebft data truy c\u1eadp t\u1ed1c \u0111\u1ed9 cao, c\u01b0\u1edbc ph\u00ed ph\u00e1t sinh data t\u00ednh l\u00e0 25\u0111/50kB. \u2013 Tin nh\u1eafn \u0111\u0103ng k\u00fd b\u1ea1n g\u1eedi \u0111\u1ebfn 999 c\u00f3 c\u01b0\u1edbc ph\u00ed 100\u0111/sms. \u2013 \u0110\u1ec3 ki\u1ec3m tra th\u00f4ng tin v\u1ec1 ph\u00fat g\u1ecdi v\u00e0 data mi\u1ec5n ph\u00ed c\u00f2n l\u1ea1i c\u1ee7a DT50, b\u1ea1n h\u00e3y so\u1ea1n KTDT50 g\u1eedi \u0111\u1ebfn 109, c\u1ee7a DT100 b\u1ea1n h\u00e3y so\u1ea1n KTDT100 g\u1eedi \u0111\u1ebfn 109. \u2013 B\u1ea1n s\u1ebd kh\u00f4ng h\u1ee7y \u0111\u01b0\u1ee3c 2 g\u00f3i c\u01b0\u1edbc n\u00e0y trong th\u1eddi h\u1ea1n s\u1eed d\u1ee5ng c\u1ee7a g\u00f3i, sau 30 ng\u00e0y, b\u1ea1n c\u00f3 th\u1ec3 l\u1ef1a ch\u1ecdn gia h\u1ea1n ti\u1ebfp g\u00f3i c\u01b0\u1edbc ho\u1eb7c kh\u00f4ng.','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','DailyExpress','cung c\u1ea5p c\u00e1c tin t\u1ee9c m\u1edbi nh\u1ea5t trong ng\u00e0y',1,'153.0','','DK','HUY','','','','','',0.000000,'Th\u00e1ng','M\u1edf d\u1ecbch v\u1ee5: Menu -> ViettelPlus ->\u00a0Daily Express ->Kich hoat DV -> Mo dich vu* T\u1eaft d\u1ecbch v\u1ee5: Menu -> ViettelPlus -> Daily Express -> Kich hoat DV -> Tat dich vu* T\u1ea3i n\u1ed9i dung: Menu -> ViettelPlus -> Daily Express -> Kich hoat DV -> Tai noi dung* Th\u00f4ng tin d\u1ecbch v\u1ee5: Menu -> ViettelPlus -> Daily Express -> Kich hoat DV -> Thong tin dich vu* Ch\u1ecdn ch\u1ee7 \u0111\u1ec1: Menu -> ViettelPlus -> Daily Express\u00a0-> Ch\u1ecdn ch\u1ee7 \u0111\u1ec1* B\u1eadt/t\u1eaft \u00e2m b\u00e1o: Menu -> ViettelPlus -> Daily Express -> Am bao -> Bat am bao/Tat am bao* C\u00e1ch \u0111\u1ecdc tin: \u00a0Khi c\u00f3 1 ti\u00eau \u0111\u1ec1 tin t\u1eeb h\u1ec7 th\u1ed1ng g\u1eedi \u0111\u1ebfn m\u00e1y \u0111i\u1ec7n tho\u1ea1i, kh\u00e1ch h\u00e0ng c\u00f3 th\u1ec3 \u0111\u1ecdc n\u1ed9i dung chi ti\u1ebft c\u1ee7a ti\u00eau \u0111\u1ec1 tin \u0111\u00f3 b\u1eb1ng c\u00e1ch b\u1ea5m Accept/ch\u1ecdn\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0 Ch\u1ecdn chi ti\u1ebft -> \u00a0B\u1ea5m Accept/Ch\u1ecdn. (Ngo\u00e0i ra, thay v\u00ec \u0111\u1ecdc tin chi ti\u1ebft kh\u00e1ch h\u00e0ng c\u00f3 th\u1ec3 \u0111\u1ecdc tin kh\u00e1c ho\u1eb7c download nh\u1ea1c, \u1ea3nh, game t\u00f9y theo nhu c\u1ea7u c\u1ee7a kh\u00e1ch h\u00e0ng)','- Sim ph\u1ea3i \u0111\u01b0\u1ee3c t\u00edch h\u1ee3p d\u1ecbch v\u1ee5 DailyExpress - M\u00e1y \u0111i\u1ec7n tho\u1ea1i h\u1ed7 tr\u1ee3 s\u1eed d\u1ee5ng d\u1ecbch v\u1ee5 DailyExpress - Kh\u00f4ng s\u1eed d\u1ee5ng ho\u1eb7c t\u1ea1m th\u1eddi d\u1eebng GPRS/3G','Chi ti\u1ebft th\u00f4ng tin v\u1ec1 d\u1ecbch v\u1ee5 vui l\u00f2ng li\u00ean h\u1ec7 t\u1ed5ng \u0111\u00e0i 19008198 (100 \u0111\u1ed3ng/ph\u00fat v\u1edbi thu\u00ea bao Viettel)','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Busy sms','L\u00e0 d\u1ecbch v\u1ee5 tin nh\u1eafn b\u00e1o b\u1eadn, cho ph\u00e9p kh\u00e1ch h\u00e0ng \u0111\u0103ng k\u00fd th\u1eddi gian (gi\u1edd/ng\u00e0y/th\u00e1ng), \u0111\u1ec3 trong kho\u1ea3ng th\u1eddi gian \u0111\u00f3, kh\u00e1ch h\u00e0ng kh\u00f4ng b\u1ecb l\u00e0m phi\u1ec1n b\u1edfi nh\u1eefng cu\u1ed9c g\u1ecdi kh\u00f4ng c\u1ea7n thi\u1ebft ngo\u00e0i \u00fd mu\u1ed1n v\u00e0 h\u1ed7 tr\u1ee3 ng\u01b0\u1eddi d\u00f9ng qu\u1ea3n l\u00fd th\u1eddi gian v\u00e0 c\u00e1ch th\u1ee9c s\u1eed d\u1ee5ng \u0111i\u1ec7n tho\u1ea1i m\u1ed9t c\u00e1ch \u0111\u01a1n gi\u1ea3n v\u00e0 khoa h\u1ecdc.',0,'3400.0','','DK','HUY','','','','','',0.000000,'Th\u00e1ng','-\u00a0\u00a0\u00a0C\u00e0i \u0111\u1eb7t th\u1eddi gian b\u1eadn: Ban g\u1eedi 3400: H\u1ec7 th\u1ed1ng s\u1ebd c\u00e0i \u0111\u1eb7t m\u1eb7c \u0111\u1ecbnh th\u1eddi gian b\u1eadn 1h k\u1ec3 t\u1eeb khi nh\u1eadn \u0111\u01b0\u1ee3c tin nh\u1eafn x\u00e1c nh\u1eadn c\u00e0i \u0111\u1eb7t th\u1eddi gian b\u1eadn th\u00e0nh c\u00f4ng. -\u00a0\u00a0\u00a0BAN\u00a0XXp g\u1eedi 3400: XX l\u00e0 s\u1ed1 ph\u00fat kh\u00f4ng ch\u00e2\u0301p nh\u00e2\u0323n s\u00f4\u0301 le\u0309 nh\u01b0 1.2, 1.3\u2026. -\u00a0\u00a0\u00a0BAN\u00a0YYh g\u1eedi 3400: YY l\u00e0 s\u1ed1 gi\u1edd kh\u00f4ng ch\u00e2\u0301p nh\u00e2\u0323n s\u00f4\u0301 le\u0309 nh\u01b0 1.2, 1.3\u2026. -\u00a0\u00a0\u00a0BAN\u00a0AA BB g\u1eedi 3400: AA, BB l\u00e0 gi\u1edd b\u1eaft \u0111\u1ea7u v\u00e0 gi\u1edd k\u1ebft th\u00fac v\u00e0 gi\u1edd k\u00ea\u0301t th\u00fac ph\u1ea3i l\u1edbn h\u01a1n gi\u1edd b\u1eaft \u0111\u00e2\u0300u -\u00a0\u00a0\u00a0BAN\u00a0AAD1 BBD2 g\u1eedi 3400: AA, BB l\u00e0 gi\u1edd b\u1eaft \u0111\u1ea7u v\u00e0 gi\u1edd k\u1ebft th\u00fac. D1,D2 l\u00e0 ng\u00e0y b\u1eaft \u0111\u1ea7u v\u00e0 ng\u00e0y k\u1ebft th\u00fac. L\u01b0u \u00fd: AA, BB, D1, D2: ph\u1ea3i co\u0301 2 k\u00fd t\u1ef1. V\u00ed d\u1ee5: Ban 0809 0909 t\u1ee9c set gi\u1edd b\u00e2\u0323n t\u1eeb 8 h n\u00e0y m\u00f9ng 9 t\u1edbi 09 gi\u1edd ng\u00e0y 09 - \u00a0 BAN\u00a0AAD1M1 BBD2M2 g\u1eedi 3400: AA, BB l\u00e0 gi\u1edd b\u1eaft \u0111\u1ea7u v\u00e0 gi\u1edd k\u1ebft th\u00fac. D1,D2, M1,M2 l\u00e0 ng\u00e0y/th\u00e1ng b\u1eaft \u0111\u1ea7u v\u00e0 ng\u00e0y/ th\u00e1ng k\u1ebft th\u00fac -\u00a0\u00a0\u00a0Ki\u1ec3m tra th\u1eddi gian b\u1eadn: XEM g\u1eedi 3400 -\u00a0\u00a0\u00a0H\u1ee7y Busy \u0111\u00e3 thi\u1ebft l\u1eadp t\u1ee9c th\u1eddi: HUY\u00a0BAN g\u1eedi 3400 -\u00a0\u00a0\u00a0T\u1ea1o n\u1ed9i dung b\u1ea3n tin SMS tr\u1ea3 v\u00ea\u0300 khi thu\u00ea bao kh\u00e1c th\u1ef1c hi\u00ea\u0323n go\u0323i trong kho\u1ea3ng th\u1eddi gian b\u00e2\u0323n: LN g\u1eedi 3400. S\u00f4\u0301 ngo\u1ea1i m\u1ea1ng kh\u00f4ng th\u00ea\u0309 nh\u00e2\u0323n \u0111\u01b0\u1ee3c tin nh\u1eafn b\u00e1o b\u00e2\u0323n c\u1ee7a KH khi c\u00e0i \u0111\u1eb7t gi\u1edd b\u00e2\u0323n -\u00a0\u00a0\u00a0H\u1ee7y thi\u1ebft l\u1eadp b\u1ea3n tin g\u1eedi v\u00ea\u0300 cho c\u00e1c thu\u00ea bao go\u0323i t\u1edbi trong th\u1eddi gian set b\u00e2\u0323n: HUY LN g\u1eedi 3400 Xem n\u1ed9i dung b\u1ea3n tin \u0111\u01b0\u1ee3c t\u1ea1o g\u1eedi cho c\u00e1c thu\u00ea bao kh\u00e1c trong kho\u1ea3ng th\u1eddi gian set b\u00e2\u0323n : XEM LN g\u1eedi 3400 -\u00a0\u00a0\u00a0Th\u00eam s\u1ed1 \u0111i\u1ec7n tho\u1ea1i v\u00e0o Whitelist (khi c\u00e1c thu\u00ea bao trong whitelist th\u1ef1c hi\u00ea\u0323n cu\u00f4\u0323c go\u0323i trong th\u1eddi gian b\u00e2\u0323n h\u00ea\u0323 th\u00f4\u0301ng se\u0303 g\u1eedi th\u00f4ng b\u00e1o ngay l\u00e2\u0323p t\u1ee9c cho ch\u1ee7 thu\u00ea bao bi\u00ea\u0301t) Them SDT1 SDT2 \u2026 g\u1eedi 3400 -\u00a0\u00a0\u00a0X\u00f3a s\u1ed1 \u0111i\u1ec7n tho\u1ea1i trong Whitelisst: XOA SDT1 SDT2.. g\u1eedi 3400 -\u00a0\u00a0\u00a0X\u00f3a h\u1ebft Whitelist: XOA TC g\u1eedi 3400 -\u00a0\u00a0\u00a0Li\u1ec7t k\u00ea danh s\u00e1ch c\u00e1c s\u1ed1 \u0111i\u1ec7n tho\u1ea1i trong Whitelist: XEM WL g\u1eedi 3400 -\u00a0\u00a0\u00a0H\u01b0\u1edbng d\u1eabn s\u1eed d\u1ee5ng d\u1ecbch v\u1ee5: HD g\u1eedi 3400 -\u00a0\u00a0\u00a0Kh\u00f4i ph\u1ee5c l\u1ea1i d\u1ecbch v\u1ee5 khi tr\u01b0\u1edbc \u0111\u00f3 tr\u1eeb c\u01b0\u1edbc th\u00e1ng kh\u00f4ng th\u00e0nh c\u00f4ng: KP g\u1eedi 3400','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Keeng','l\u00e0 t\u00ednh n\u0103ng mi\u1ec5n c\u01b0\u1edbc 3G/GPRS Viettel v\u00e0 mi\u1ec5n ph\u00ed t\u1ea3i nh\u1ea1c ch\u1ea5t l\u01b0\u1ee3ng cao kh\u00f4ng gi\u1edbi h\u1ea1n tr\u00ean Keeng.vn.',0,'5055.0','','TAI','','','','','','',0.000000,'1 l\u1ea7n','Keeng l\u00e0 m\u1ed9t m\u1ea1ng x\u00e3 h\u1ed9i \u00e2m nh\u1ea1c tr\u1ef1c thu\u1ed9c t\u1ed5ng C\u00f4ng ty Vi\u1ec5n th\u00f4ng Viettel (Viettel Telecom). Website cho ph\u00e9p b\u1ea1n nghe nh\u1ea1c t\u1ed1c \u0111\u1ed9 cao v\u1edbi ch\u1ea5t l\u01b0\u1ee3ng tuy\u1ec7t v\u1eddi. \u0110\u1ec3 \u0111\u0103ng k\u00fd b\u1ea1n so\u1ea1n tin: So\u1ea1n TAI g\u1eedi 5005 (mi\u1ec5n ph\u00ed) \u0111\u1ec3 nh\u1eadn ngay tin nh\u1eafn ch\u1ee9a link t\u1ea3i. Ngo\u00e0i ra b\u1ea1n c\u00f3 th\u1ec3 truy c\u1eadp v\u00e0o Google Play ho\u1eb7c iTunes \u0111\u1ec3 t\u00ecm v\u00e0 c\u00e0i \u0111\u1eb7t \u1ee9ng d\u1ee5ng Keeng. Link cho Android:\u00a0https://play.google.com/store/apps/details?id=com.vttm.keeng Link cho iPhone:\u00a0https://itunes.apple.com/vn/app/keeng/id631952815?mt=8 Link cho Windows Phone:\u00a0http://www.windowsphone.com/vi-vn/store/app/keeng/3fbe591d-652b-4538-8d71-855a41ee75c4','\u0110\u0103ng k\u00fd 3G Max m\u1ea1ng Viettel: So\u1ea1n tin\u00a0MIMAX\u00a00900000000\u00a0g\u1eedi\u00a09123 S\u1eed d\u1ee5ng trong 30 ng\u00e0y k\u1ec3 t\u1eeb th\u1eddi \u0111i\u1ec3m \u0111\u0103ng k\u00fd. Th\u00f4ng tin chi ti\u1ebft li\u00ean h\u1ec7: Keeng.vn ho\u1eb7c\u00a0\u0110\u01b0\u1eddng d\u00e2y n\u00f3ng: 19008198 (100 \u0111\u1ed3ng / ph\u00fat) Xem th\u00eam c\u00e1c d\u1ecbch v\u1ee5 gi\u1ea3i tr\u00ed m\u1ea1ng Viettel t\u1ea1i \u0111\u00e2y C\u00e1m \u01a1n c\u00e1c b\u1ea1n \u0111\u00e3 s\u1eed d\u1ee5ng d\u1ecbch v\u1ee5.','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','KFilm','Kfilm l\u00e0 \u1ee9ng d\u1ee5ng cho thu\u00ea bao Viettel 3G ho\u1eb7c GPGS, cho ph\u00e9p ng\u01b0\u1eddi d\u00f9ng c\u1eadp nh\u1eadt nh\u1eefng b\u1ed9 phim m\u1edbi nh\u1ea5t',1,'5039','5039','','','','','','','',0.000000,'','','','','http://kfilm.vn')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Video-Radio theo yeu cau','Video \u2013 Radio theo y\u00eau c\u1ea7u l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p c\u00e1c video v\u00e0 radio cho t\u1eebng kh\u00e1ch h\u00e0ng theo th\u1ec3 lo\u1ea1i m\u00e0 kh\u00e1ch h\u00e0ng y\u00eau th\u00edch nh\u01b0: Video h\u00e0i, ng\u01b0\u1eddi m\u1eabu, tin t\u1ee9c\u2026 radio t\u00e2m s\u1ef1, s\u1ee9c kh\u1ecfe gi\u1edbi t\u00ednh, truy\u1ec7n\u2026',1,'8162','8162','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Video-Radio theo yeu cau','Video \u2013 Radio theo y\u00eau c\u1ea7u l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p c\u00e1c video v\u00e0 radio cho t\u1eebng kh\u00e1ch h\u00e0ng theo th\u1ec3 lo\u1ea1i m\u00e0 kh\u00e1ch h\u00e0ng y\u00eau th\u00edch nh\u01b0: Video h\u00e0i, ng\u01b0\u1eddi m\u1eabu, tin t\u1ee9c\u2026 radio t\u00e2m s\u1ef1, s\u1ee9c kh\u1ecfe gi\u1edbi t\u00ednh, truy\u1ec7n\u2026',1,'8062','8062','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Video-Radio theo yeu cau','Video \u2013 Radio theo y\u00eau c\u1ea7u l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p c\u00e1c video v\u00e0 radio cho t\u1eebng kh\u00e1ch h\u00e0ng theo th\u1ec3 lo\u1ea1i m\u00e0 kh\u00e1ch h\u00e0ng y\u00eau th\u00edch nh\u01b0: Video h\u00e0i, ng\u01b0\u1eddi m\u1eabu, tin t\u1ee9c\u2026 radio t\u00e2m s\u1ef1, s\u1ee9c kh\u1ecfe gi\u1edbi t\u00ednh, truy\u1ec7n\u2026',1,'5005','5005','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Video-Radio theo yeu cau','Video \u2013 Radio theo y\u00eau c\u1ea7u l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p c\u00e1c video v\u00e0 radio cho t\u1eebng kh\u00e1ch h\u00e0ng theo th\u1ec3 lo\u1ea1i m\u00e0 kh\u00e1ch h\u00e0ng y\u00eau th\u00edch nh\u01b0: Video h\u00e0i, ng\u01b0\u1eddi m\u1eabu, tin t\u1ee9c\u2026 radio t\u00e2m s\u1ef1, s\u1ee9c kh\u1ecfe gi\u1edbi t\u00ednh, truy\u1ec7n\u2026',1,'8562','8562','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','Video-Radio theo yeu cau','Video \u2013 Radio theo y\u00eau c\u1ea7u l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p c\u00e1c video v\u00e0 radio cho t\u1eebng kh\u00e1ch h\u00e0ng theo th\u1ec3 lo\u1ea1i m\u00e0 kh\u00e1ch h\u00e0ng y\u00eau th\u00edch nh\u01b0: Video h\u00e0i, ng\u01b0\u1eddi m\u1eabu, tin t\u1ee9c\u2026 radio t\u00e2m s\u1ef1, s\u1ee9c kh\u1ecfe gi\u1edbi t\u00ednh, truy\u1ec7n\u2026',1,'5005','5005','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','2play-vn','C\u1ed5ng game 2play.vn l\u00e0 kho game d\u00e0nh cho \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng. Kh\u00e1ch h\u00e0ng c\u00f3 th\u1ec3 truy c\u1eadp v\u00e0o wapsitehttp://2play.vn t\u1eeb \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng \u0111\u1ec3 c\u1eadp nh\u1eadt nh\u1eefng game HOT nh\u1ea5t, m\u1edbi nh\u1ea5t nh\u01b0 game h\u00e0nh \u0111\u1ed9ng, chi\u1ebfn thu\u1eadt, th\u1ec3 thao, tr\u00ed tu\u1ec7, gi\u1ea3i tr\u00ed v\u00e0 \u0111\u1eb7c bi\u1ec7t l\u00e0 game online.',1,'5055','5055','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','2play-vn','C\u1ed5ng game 2play.vn l\u00e0 kho game d\u00e0nh cho \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng. Kh\u00e1ch h\u00e0ng c\u00f3 th\u1ec3 truy c\u1eadp v\u00e0o wapsitehttp://2play.vn t\u1eeb \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng \u0111\u1ec3 c\u1eadp nh\u1eadt nh\u1eefng game HOT nh\u1ea5t, m\u1edbi nh\u1ea5t nh\u01b0 game h\u00e0nh \u0111\u1ed9ng, chi\u1ebfn thu\u1eadt, th\u1ec3 thao, tr\u00ed tu\u1ec7, gi\u1ea3i tr\u00ed v\u00e0 \u0111\u1eb7c bi\u1ec7t l\u00e0 game online.',1,'5005','5005','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','alome','Alome l\u00e0 t\u00f4\u0309ng \u0111\u00e0i IVR v\u00ea\u0300 \u00e2m nh\u1ea1c, truy\u00ea\u0323n phong ph\u00fa v\u00e0 \u0111a d\u1ea1ng gi\u00fap cho thu\u00ea bao Viettel c\u00f3 th\u00ea\u0309 th\u01b0\u1edfng th\u1ee9c c\u00e1c b\u00e0i h\u00e1t, b\u1ea3n nh\u1ea1c hay t\u00e1c ph\u1ea9m v\u0103n h\u1ecdc,\u2026 y\u00eau th\u00edch b\u00e2\u0301t c\u1ee9 l\u00fac n\u00e0o v\u00e0 b\u00e2\u0301t c\u1ee9 n\u01a1i \u0111\u00e2u m\u00e0 kh\u00f4ng ph\u1ee5 thu\u00f4\u0323c v\u00e0o d\u00f2ng m\u00e1y \u0111ang s\u1eed d\u1ee5ng.',1,'1288','1288','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VIETTEL','MobiTV','MobiTV l\u00e0 d\u1ecbch v\u1ee5 cho ph\u00e9p ng\u01b0\u1eddi d\u00f9ng 3G ti\u1ebfp c\u1eadn c\u00e1c ph\u01b0\u01a1ng ti\u1ec7n gi\u1ea3i tr\u00ed ch\u1ea5t l\u01b0\u1ee3ng cao m\u1ecdi l\u00fac m\u1ecdi n\u01a1i nh\u01b0 xem c\u00e1c k\u00eanh truy\u1ec1n h\u00ecnh tr\u1ef1c ti\u1ebfp (liveTV), c\u00e1c video clip theo y\u00eau c\u1ea7u (VOD) ch\u1ec9 v\u1edbi chi\u1ebfc \u0111i\u1ec7n tho\u1ea1i h\u00f2a m\u1ea1ng 3G.',1,'1331','1331','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','Vfilm','vFilm - D\u1ecbch v\u1ee5 xem phim tr\u1ef1c tuy\u1ebfn l\u00e0 m\u1ed9t d\u1ecbch v\u1ee5 chuy\u00ean cung c\u1ea5p phim tr\u00ean c\u00e1c thi\u1ebft b\u1ecb di \u0111\u1ed9ng (\u0111i\u1ec7n tho\u1ea1i, m\u00e1y t\u00ednh b\u1ea3ng) gi\u00fap ng\u01b0\u1eddi d\u00f9ng c\u00f3 th\u1ec3 l\u1ef1a ch\u1ecdn xem c\u00e1c b\u1ed9 phim (trong n\u01b0\u1edbc, qu\u1ed1c t\u1ebf) h\u1ea5p d\u1eabn nh\u1ea5t.',1,'1579','1579','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','VClip','Vclip l\u00e0 d\u1ecbch v\u1ee5 C\u1ed5ng video gi\u1ea3i tr\u00ed, cung c\u1ea5p cho kh\u00e1ch h\u00e0ng c\u00e1c ti\u1ec7n \u00edch: xem video online tr\u00ean \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng; t\u1ea3i video v\u1ec1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng ho\u1eb7c v\u1ec1 m\u00e1y t\u00ednh. Kho video c\u1ee7a Vclip d\u1eef li\u1ec7u kh\u1ed5ng l\u1ed3, n\u1ed9i dung phong ph\u00fa, \u0111a d\u1ea1ng v\u00e0 li\u00ean t\u1ee5c c\u1eadp nh\u1eadt 24/7\u2026',1,'9234','9234','','','','','','','',0.000000,'','','','','http://vclip.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','Dich vu thuoc','D\u1ecbch v\u1ee5 Thu\u1ed1c l\u00e0 c\u1ea9m nang tra c\u1ee9u thu\u1ed1c \u0111\u1ed3ng th\u1eddi c\u0169ng l\u00e0 c\u1ed5ng th\u00f4ng tin s\u1ee9c kh\u1ecfe c\u1ee7a c\u1ed9ng \u0111\u1ed3ng, v\u1edbi kho d\u1eef li\u1ec7u th\u00f4ng tin v\u1ec1 t\u00ean, ch\u1ee9c n\u0103ng c\u1ee7a h\u01a1n 35.000 thu\u1ed1c \u0111\u01b0\u1ee3c b\u1ea3o tr\u1ee3 t\u1eeb C\u1ee5c D\u01b0\u1ee3c, d\u1ecbch v\u1ee5 s\u1ebd l\u00e0 m\u1ed9t c\u1ea9m nang h\u1eefu \u00edch cho kh\u00e1ch h\u00e0ng. D\u1ecbch v\u1ee5 c\u0169ng gi\u1edbi thi\u1ec7u c\u00e1c s\u1ea3n ph\u1ea9m/d\u1ecbch v\u1ee5 li\u00ean quan t\u1edbi s\u1ee9c kh\u1ecfe, y t\u1ebf nh\u01b0 Thu\u1ed1c, Th\u1ef1c ph\u1ea9m ch\u1ee9c n\u0103ng, Ph\u00f2ng kh\u00e1m, Spa, Ph\u00f2ng t\u1eadp...',1,'1588','1588','','','','','','','',0.000000,'','','','','http://thuoconline.vn/service.html')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','Dich vu song khoe moi ngay','D\u1ecbch v\u1ee5 l\u00e0 C\u1ed5ng th\u00f4ng tin chuy\u00ean s\u00e2u v\u1ec1 l\u0129nh v\u1ef1c y t\u1ebf, s\u1ee9c kh\u1ecfe, gi\u00fap c\u00e1c thu\u00ea bao di \u0111\u1ed9ng m\u1ea1ng VinaPhone c\u1eadp nh\u1eadt nhanh ch\u00f3ng c\u00e1c th\u00f4ng tin m\u1edbi nh\u1ea5t v\u1ec1 y t\u1ebf, c\u1ea3nh b\u00e1o d\u1ecbch b\u1ec7nh, s\u01a1 c\u1ee9u - c\u1ea5p c\u1ee9u, c\u00e1c th\u00f4ng tin v\u1ec1 ch\u1ebf \u0111\u1ed9 dinh d\u01b0\u1ee1ng, c\u00e1ch ph\u00f2ng tr\u00e1nh c\u00e1c lo\u1ea1i b\u1ec7nh, nh\u1eafc l\u1ecbch ti\u00eam ch\u1ee7ng d\u1ef1 ph\u00f2ng, c\u00e1c t\u1ed5 ch\u1ee9c c\u01a1 s\u1edf kh\u00e1m ch\u1eefa b\u1ec7nh nh\u00e2n \u0111\u1ea1o, d\u01b0\u1edbi d\u1ea1ng tin text, \u1ea3nh, clips tr\u00ean c\u00e1c k\u00eanh sms/wapsite/website/client.',1,'1348','1348','','','','','','','',0.000000,'','','','','http://khoemoigio.com/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','VTruyen','VTruy\u1ec7n l\u00e0 m\u1ed9t c\u1ed5ng th\u00f4ng tin tri\u1ec3n khai tr\u00ean Wapsite v\u00e0 \u1ee8ng d\u1ee5ng, nh\u1eb1m gi\u00fap Kh\u00e1ch h\u00e0ng: - \u0110\u1ecdc online, Nghe online, Xem online, T\u1ea3i, T\u1eb7ng s\u00e1ch/truy\u1ec7n d\u01b0\u1edbi d\u1ea1ng Text, Audio, Clip v\u00e0 Truy\u1ec7n Tranh. - T\u00ecm ki\u1ebfm s\u00e1ch truy\u1ec7n m\u00ecnh mu\u1ed1n \u0111\u1ecdc. - B\u00ecnh lu\u1eadn v\u1ec1 nh\u1eefng g\u00ec m\u00ecnh quan t\u00e2m. - \u0110\u1ecdc tin t\u1ee9c, xem clip v\u00e0 h\u00ecnh \u1ea3nh li\u00ean quan. - \u0110\u00e1nh d\u1ea5u s\u1ed1 trang hay s\u00e1ch \u0111ang \u0111\u1ecdc \u0111\u1ec3 d\u1ec5 d\u00e0ng cho l\u1ea7n \u0111\u1ecdc sau.',1,'1570','1570','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','Ng\u01b0\u1eddi k\u1ec3 chuy\u1ec7n','Ng\u01b0\u1eddi k\u1ec3 chuy\u1ec7n l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p s\u00e1ch \u00e2m thanh (Audio book) d\u00e0nh cho di \u0111\u1ed9ng \u0111\u01b0\u1ee3c cung c\u1ea5p qua c\u00e1c h\u00ecnh th\u1ee9c wap \u0111\u1ecdc s\u00e1ch, \u1ee9ng d\u1ee5ng \u0111i\u1ec7n tho\u1ea1i (phi\u00ean b\u1ea3n Android, Iphone). N\u1ed9i dung \u0111\u01b0\u1ee3c cung c\u1ea5p trong Ng\u01b0\u1eddi k\u1ec3 chuy\u1ec7n t\u1eadp trung v\u00e0o nh\u1eefng nh\u00f3m n\u1ed9i dung: s\u00e1ch cho thi\u1ebfu nhi, s\u00e1ch k\u1ef9 n\u0103ng, s\u00e1ch gi\u1ea3i tr\u00ed.',1,'1350','1350','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','Nh\u00e0 ti\u00ean tri','D\u1ecbch v\u1ee5 Nh\u00e0 ti\u00ean tri l\u00e0 d\u1ecbch v\u1ee5 t\u01b0\u01a1ng t\u00e1c th\u1ef1c t\u1ebf cung c\u1ea5p th\u00f4ng tin v\u1ec1 c\u00e1c s\u1ef1 ki\u1ec7n \u0111\u1eb7c s\u1eafc hay nh\u1eefng \u0111\u1ec1 t\u00e0i n\u00f3ng h\u1ed5i \u0111ang di\u1ec5n ra c\u1ee7a x\u00e3 h\u1ed9i v\u00e0 c\u00e1c th\u00e0nh vi\u00ean tham gia s\u1ebd c\u00f3 c\u01a1 h\u1ed9i d\u1ef1 \u0111o\u00e1n, ti\u00ean \u0111o\u00e1n, b\u00e0y t\u1ecf quan \u0111i\u1ec3m v\u1ec1 k\u1ebft qu\u1ea3 c\u1ee7a c\u00e1c s\u1ef1 ki\u1ec7n n\u00e0y. N\u1ebfu ti\u00ean \u0111o\u00e1n \u0111\u00fang k\u1ebft qu\u1ea3 th\u00ec kh\u00e1ch h\u00e0ng s\u1ebd \u0111\u01b0\u1ee3c c\u1ed9ng \u0111i\u1ec3m, \u0111i\u1ec3m c\u1ed9ng s\u1ebd \u0111\u01b0\u1ee3c t\u00edch l\u0169y cho vi\u1ec7c x\u00e9t gi\u1ea3i th\u01b0\u1edfng v\u00e0o cu\u1ed1i m\u1ed7i phi\u00ean ch\u01a1i. M\u1ed7i phi\u00ean ch\u01a1i \u0111\u01b0\u1ee3c k\u00e9o d\u00e0i m\u1ed9t tu\u1ea7n',1,'1584','1584','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','Play365','D\u1ecbch v\u1ee5 th\u00f4ng tin b\u00f3ng \u0111\u00e1 Play365 l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p th\u00f4ng tin v\u1ec1 c\u00e1c gi\u1ea3i B\u00f3ng \u0111\u00e1 nh\u01b0: Nghe t\u01b0\u1eddng thu\u1eadt tr\u1ef1c ti\u1ebfp, tin t\u1ee9c tr\u1eadn \u0111\u1ea5u, tham gia tr\u00f2 ch\u01a1i t\u01b0\u01a1ng t\u00e1c, b\u00ecnh lu\u1eadn, b\u00ecnh ch\u1ecdn, d\u1ef1 do\u00e1n.... v\u1ec1 gi\u1ea3i B\u00f3ng.',1,'1555','1555','','','','','','','',0.000000,'','','','','http://play365.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','Tri th\u1ee9c v\u00e0ng','TRI TH\u1ee8C V\u00c0NG l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p nh\u1eefng th\u00f4ng tin, ki\u1ebfn th\u1ee9c v\u1ec1 c\u00e1c s\u1ef1 ki\u1ec7n l\u1ecbch s\u1eed \u0111\u00e1ng nh\u1edb, c\u00e1c n\u1ed9i dung g\u1eafn li\u1ec1n v\u1edbi \u0111\u1ea5t n\u01b0\u1edbc v\u00e0 con ng\u01b0\u1eddi Vi\u1ec7t Nam.',1,'1342','1342','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','B\u00f3ng \u0111\u00e1 vui','D\u1ecbch v\u1ee5 \u201cB\u00f3ng \u0111\u00e1 vui\u201d l\u00e0 d\u1ecbch v\u1ee5 tr\u1eafc nghi\u1ec7m vui c\u00e1c ki\u1ebfn th\u1ee9c v\u1ec1 B\u00f3ng \u0111\u00e1 qua SMS c\u1ee7a VinaPhone.',1,'1580','1580','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','D\u00e3y s\u1ed1 v\u00e0ng','D\u1ecbch v\u1ee5 D\u00e3y s\u1ed1 v\u00e0ng l\u00e0 d\u1ecbch v\u1ee5 chia s\u1ebb c\u00e1c b\u00e0i h\u1ecdc, kinh nghi\u1ec7m qu\u00fd b\u00e1u c\u1ee7a c\u00e1c doanh nh\u00e2n th\u00e0nh \u0111\u1ea1t, gi\u00fap kh\u00e1ch h\u00e0ng thay \u0111\u1ed5i t\u01b0 duy v\u00e0 t\u1eeb \u0111\u00f3 c\u00f3 h\u00e0nh \u0111\u1ed9ng \u0111\u00fang \u0111\u1eafn \u0111\u1ec3 ng\u00e0y c\u00e0ng tr\u1edf l\u00ean gi\u00e0u c\u00f3.',1,'1344','1344','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','BIZ360','Biz360 l\u00e0 c\u1ed5ng th\u00f4ng tin t\u00e0i ch\u00ednh, b\u1ea5t \u0111\u1ed9ng s\u1ea3n, kinh t\u1ebf Vi\u1ec7t Nam v\u00e0 th\u1ebf gi\u1edbi h\u00e0ng ng\u00e0y, c\u1eadp nh\u1eadt nh\u1eefng tin t\u1ee9c n\u00f3ng h\u1ed5i nh\u1ea5t cho kh\u00e1ch h\u00e0ng. N\u1ed9i dung \u0111\u01b0\u1ee3c cung c\u1ea5p d\u1ea1ng sms, tin b\u00e0i, \u1ea3nh, video.',1,'1591','1591','','','','','','','',0.000000,'','','','','http://m.biz360.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','90 phut bong da','D\u1ecbch v\u1ee5 90 ph\u00fat l\u00e0 c\u1ed5ng th\u00f4ng tin gi\u1ea3i tr\u00ed chuy\u00ean bi\u1ec7t v\u1ec1 b\u00f3ng \u0111\u00e1. N\u01a1i cung c\u1ea5p c\u00e1c tin t\u1ee9c chuy\u00ean s\u00e2u v\u1ec1 th\u1ebf gi\u1edbi b\u00f3ng \u0111\u00e1 trong v\u00e0 ngo\u00e0i s\u00e2n c\u1ecf nh\u01b0: di\u1ec5n bi\u1ebfn tr\u1eadn \u0111\u1ea5u, l\u1ef1c l\u01b0\u1ee3ng, th\u00e0nh t\u00edch \u0111\u1ed1i \u0111\u1ea7u, k\u1ebft qu\u1ea3 v\u00e0 l\u1ecbch thi \u0111\u1ea5u, th\u00f4ng tin chuy\u1ec3n nh\u01b0\u1ee3ng c\u1ee7a c\u00e1c c\u00e2u l\u1ea1c b\u1ed9, c\u00e1c clip t\u01b0\u1eddng thu\u1eadt, clip c\u00e1c b\u00e0n th\u1eafng \u0111\u1eb9p m\u1eaft \u0111\u01b0\u1ee3c t\u1ed5ng h\u1ee3p \u0111\u1ea7y \u0111\u1ee7 v\u00e0 r\u00f5 r\u00e0ng nh\u1ea5t cho kh\u00e1ch h\u00e0ng..\u0110\u1eb7c bi\u1ec7t h\u01a1n n\u1eefa c\u00e1c tr\u1eadn c\u1ea7u \u0111\u1ec9nh cao s\u1ebd c\u00f3 nh\u1eadn \u0111\u1ecbnh t\u1eeb c\u00e1c chuy\u00ean gia gi\u00e0u kinh nghi\u1ec7m. uy t\u00edn trong v\u00e0 ngo\u00e0i n\u01b0\u1edbc.',1,'1509','1509','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','Media','Media l\u00e0 nh\u00f3m c\u00e1c d\u1ecbch v\u1ee5 gi\u1ea3i tr\u00ed \u0111a ph\u01b0\u01a1ng ti\u1ec7n tr\u00ean \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng, cung c\u1ea5p cho kh\u00e1ch h\u00e0ng c\u00e1c d\u1ecbch v\u1ee5 nh\u01b0: \u0111\u1ecdc b\u1ea3n tin h\u00e0ng ng\u00e0y, xem video clip, nghe nh\u1ea1c, xem \u1ea3nh, \u0111\u1ecdc \u2013 nghe - xem truy\u1ec7n, ch\u01a1i game, theo d\u00f5i th\u00f4ng tin s\u1ee9c kh\u1ecfe gi\u1edbi t\u00ednh, gieo qu\u1ebb, c\u01b0\u1eddi b\u00f2 l\u0103n, ch\u1ecdn v\u00e0 g\u1eedi qu\u00e0 t\u1eb7ng, xem k\u1ebft qu\u1ea3 x\u1ed5 s\u1ed1\u2026',1,'777','777','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','B\u1ea3n tin \u00e2m nh\u1ea1c','D\u1ecbch v\u1ee5 B\u1ea3n tin \u00e2m nh\u1ea1c - l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p c\u00e1c n\u1ed9i dung th\u00f4ng tin \u00e2m nh\u1ea1c h\u00e0ng ng\u00e0y cho kh\u00e1ch h\u00e0ng v\u1edbi n\u1ed9i dung phong ph\u00fa h\u1ea5p d\u1eabn li\u00ean quan \u0111\u1ebfn th\u1ecb tr\u01b0\u1eddng \u00e2m nh\u1ea1c trong n\u01b0\u1edbc, qu\u1ed1c t\u1ebf, c\u00e1c th\u00f4ng tin chuy\u00ean s\u00e2u \u0111\u1eb7c bi\u1ec7t v\u1ec1 c\u00e1c ca s\u0129 n\u1ed5i ti\u1ebfng trong n\u01b0\u1edbc.',1,'1564','1564','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','Radio Viet Nam','D\u1ecbch v\u1ee5 C\u1ed5ng Radio Vi\u1ec7t Nam l\u00e0 c\u1ed5ng n\u1ed9i dung cho thu\u00ea bao m\u1ea1ng VinaPhone \u0111\u01b0\u1ee3c cung c\u1ea5p b\u1edfi \u0110\u00e0i ti\u1ebfng n\u00f3i Vi\u1ec7t Nam VOV.',1,'9899','9899','','','','','','','',0.000000,'','','','','http://radiovietnam.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','vWork','D\u1ecbch v\u1ee5 vWorks l\u00e0 c\u1ed5ng th\u00f4ng tin vi\u1ec7c l\u00e0m v\u1edbi \u0111\u1ea7y \u0111\u1ee7 c\u00e1c ng\u00e0nh ngh\u1ec1, l\u0129nh v\u1ef1c \u0111\u00e1p \u1ee9ng t\u1ed1i \u0111a nhu c\u1ea7u tuy\u1ec3n d\u1ee5ng c\u1ee7a nh\u00e0 tuy\u1ec3n d\u1ee5ng v\u00e0 t\u00ecm vi\u1ec7c c\u1ee7a ng\u01b0\u1eddi lao \u0111\u1ed9ng.',1,'1528','1528','','','','','','','',0.000000,'','','','','http://vworks.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','mTraffic','Mtraffic (Mobile Traffic) l\u00e0 d\u1ecbch v\u1ee5 cho ph\u00e9p kh\u00e1ch h\u00e0ng t\u1eeb \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng truy c\u1eadp c\u00e1c d\u1ecbch v\u1ee5 tin t\u1ee9c giao th\u00f4ng mang t\u00ednh th\u1eddi s\u1ef1, gi\u1ea3i \u0111\u00e1p c\u00e1c th\u1eafc m\u1eafc v\u1ec1 lu\u1eadt giao th\u00f4ng,',1,'1546','1546','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','ViLaw','C\u1ed5ng th\u00f4ng tin Ph\u00e1p lu\u1eadt \u2013 Vilaw l\u00e0 k\u00eanh chuy\u00ean s\u00e2u v\u1ec1 ph\u00e1p lu\u1eadt cho thu\u00ea bao di \u0111\u1ed9ng m\u1ea1ng VinaPhone c\u1eadp nh\u1eadt tin t\u1ee9c (tin text, \u1ea3nh, audio, videos), th\u00f4ng tin h\u1ec7 th\u1ed1ng v\u0103n b\u1ea3n ph\u00e1p lu\u1eadt, t\u00ecm hi\u1ec3u t\u00ecnh hu\u1ed1ng ph\u00e1p lu\u1eadt, xem clip\u2026',1,'1561','1561','','','','','','','',0.000000,'','','','','http://m.vilaw.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('VINA','Magic Call','D\u1ecbch v\u1ee5 Gi\u1ecdng n\u00f3i \u1ea3o thu\u1eadt l\u00e0 d\u1ecbch v\u1ee5 cho ph\u00e9p thu\u00ea bao VinaPhone thay \u0111\u1ed5i gi\u1ecdng n\u00f3i th\u1eadt c\u1ee7a m\u00ecnh trong qu\u00e1 tr\u00ecnh li\u00ean l\u1ea1c tho\u1ea1i th\u00e0nh c\u00e1c gi\u1ecdng kh\u00e1c nh\u01b0 gi\u1ecdng ng\u01b0\u1eddi gi\u00e0/gi\u1ecdng nam/gi\u1ecdng n\u1eef/gi\u1ecdng tr\u1ebb em \u2026 m\u00e0 kh\u00f4ng l\u00e0m thay \u0111\u1ed5i n\u1ed9i dung trao \u0111\u1ed5i.',1,'1521','1521','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','MHDViet','mHDViet l\u00e0 d\u1ecbch v\u1ee5 gi\u00fap b\u1ea1n th\u01b0\u1edfng th\u1ee9c c\u00e1c ch\u01b0\u01a1ng tr\u00ecnh gi\u1ea3i tr\u00ed ch\u1ea5t l\u01b0\u1ee3ng cao HD v\u1edbi n\u1ed9i dung phong ph\u00fa v\u00e0 h\u1ea5p d\u1eabn ngay tr\u00ean thi\u1ebft b\u1ecb di \u0111\u1ed9ng c\u1ee7a m\u00ecnh',1,'9134','9134','','','','','','','',0.000000,'','','','','http://mhdviet.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','mStudy','mStudy l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p c\u00e1c ki\u1ebfn th\u1ee9c v\u1ec1 gi\u00e1o d\u1ee5c cho ch\u01b0\u01a1ng tr\u00ecnh t\u1eeb THCS \u0111\u1ebfn Cao \u0110\u1eb3ng, \u0110\u1ea1i h\u1ecdc th\u00f4ng qua h\u1ec7 th\u1ed1ng b\u00e0i gi\u1ea3ng \u0111\u01b0\u1ee3c truy\u1ec1n t\u1ea3i d\u01b0\u1edbi d\u1ea1ng c\u00e2u h\u1ecfi tr\u1eafc nghi\u1ec7m, Video, Clip, B\u1ea3n \u0111\u1ed3 t\u01b0 duy\u2026',1,'9091','9091','','','','','','','',0.000000,'','','','','http://m.mstudy.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','mFun','mFun l\u00e0 d\u1ecbch v\u1ee5 th\u01b0 gi\u00e3n, gi\u1ea3i tr\u00ed \u0111\u1ed9c \u0111\u00e1o v\u1edbi c\u00e1c H\u00ecnh \u1ea3nh, Video clip, Phim h\u00e0i h\u01b0\u1edbc, Nh\u1ea1c ch\u1ebf, Nh\u1ea1c s\u00e1ng t\u1ea1o, Truy\u1ec7n c\u01b0\u1eddi\u2026 cho c\u00e1c thu\u00ea bao c\u1ee7a MobiFone',1,'9083','9083','','','','','','','',0.000000,'','','','','http://mfun.net.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','Funclass','Funclass l\u00e0 d\u1ecbch v\u1ee5 h\u1ecdc vui ti\u1ebfng Anh qua SMS c\u1ee7a MobiFone. Khi \u0111\u0103ng k\u00fd s\u1eed d\u1ee5ng d\u1ecbch v\u1ee5, b\u1ea1n s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c c\u00e1c th\u00f4ng tin, c\u00e2u h\u1ecfi vui v\u1ec1 ng\u00f4n ng\u1eef ti\u1ebfng Anh \u0111\u1ec3 hi\u1ec3u h\u01a1n v\u1ec1 c\u00e1ch s\u1eed d\u1ee5ng ng\u00f4n ng\u1eef Ti\u1ebfng Anh...',1,'9026','9026','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','MCine','mCine l\u00e0 d\u1ecbch v\u1ee5 gi\u00fap b\u1ea1n xem phim v\u00e0 video clip qu\u1ed1c t\u1ebf \u0111\u1ed9 n\u00e9t cao (chu\u1ea9n SD v\u00e0 HD) v\u1edbi n\u1ed9i dung phong ph\u00fa, h\u1ea5p d\u1eabn.',1,'9135','9135','','','','','','','',0.000000,'','','','','http://mcine.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','VGame','Game Vi\u1ec7t gi\u00fap b\u1ea1n c\u00f3 th\u1ec3 t\u1ea3i c\u00e1c tr\u00f2 ch\u01a1i (game) thu\u1ea7n Vi\u1ec7t, s\u1eed d\u1ee5ng game th\u00e2n thi\u1ec7n v\u1edbi giao di\u1ec7n ti\u1ebfng Vi\u1ec7t d\u00e0nh ri\u00eang cho \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng.',1,'9210','9210','','','','','','','',0.000000,'','','','','http://vgames.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','Giam gia 247','Gi\u1ea3m Gi\u00e1 247 l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p th\u00f4ng tin gi\u1ea3m gi\u00e1, khuy\u1ebfn m\u1ea1i v\u1ec1 c\u00e1c s\u1ea3n ph\u1ea9m, d\u1ecbch v\u1ee5 tr\u00ean th\u1ecb tr\u01b0\u1eddng cho kh\u00e1ch h\u00e0ng c\u1ee7a MobiFone',1,'9148','9148','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','mCare','mCare l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p c\u00e1c th\u00f4ng tin h\u1eefu \u00edch v\u1ec1 y t\u1ebf, s\u1ee9c kh\u1ecfe v\u00e0 dinh d\u01b0\u1ee1ng, \u0111\u1ed3ng th\u1eddi gi\u00fap ng\u01b0\u1eddi tham gia chia s\u1ebb, trao \u0111\u1ed5i c\u00e1c ch\u1ee7 \u0111\u1ec1 li\u00ean quan \u0111\u1ebfn s\u1ee9c kh\u1ecfe',1,'9038','9038','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','mSport','\u201cmSport\u201d l\u00e0 m\u1ed9t chuy\u00ean trang v\u1ec1 th\u1ec3 thao, n\u01a1i t\u1eadp trung v\u00e0 c\u1eadp nh\u1eadt c\u00e1c tin t\u1ee9c, s\u1ef1 ki\u1ec7n, video clip, h\u00ecnh \u1ea3nh, game th\u1ec3 thao, Live TV, c\u00e1c Game Show th\u1ec3 thao\u2026., m\u1edbi nh\u1ea5t v\u00e0 HOT nh\u1ea5t, nh\u1eb1m \u0111\u00e1p \u1ee9ng v\u00e0 tho\u1ea3 m\u00e3n nhu c\u1ea7u \u0111am m\u00ea th\u1ec3 thao c\u1ee7a b\u1ea1n.',1,'9030','9030','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','mRadio','mRadio l\u00e0 k\u00eanh ph\u00e1t thanh th\u00f4ng qua t\u1ed5ng \u0111\u00e0i IVR ho\u1eb7c internet (wapsite v\u00e0 client c\u00e0i \u0111\u1eb7t tr\u00ean \u0111i\u1ec7n tho\u1ea1i) cung c\u1ea5p c\u00e1c n\u1ed9i dung h\u1ea5p d\u1eabn d\u01b0\u1edbi d\u1ea1ng \u00e2m thanh.',1,'1501','1501','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','2Learn','2Learn l\u00e0 d\u1ecbch v\u1ee5gi\u00fap b\u1ea1n c\u00f3 th\u1ec3 h\u1ecdc ti\u1ebfng Anh m\u1ecdi l\u00fac m\u1ecdi n\u01a1i v\u1edbi nhi\u1ec1u kh\u00f3a h\u1ecdc v\u00e0 ph\u01b0\u01a1ng th\u1ee9c kh\u00e1c nhau th\u00f4ng qua thi\u1ebft b\u1ecb di \u0111\u1ed9ng c\u00f3 h\u1ed7 tr\u1ee3 truy c\u1eadp internet.',1,'9136','9136','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','mBook','mBook l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p s\u00e1ch \u0111i\u1ec7n t\u1eed v\u1edbi nhi\u1ec1u th\u1ec3 lo\u1ea1i phong ph\u00fa, h\u1ea5p d\u1eabn v\u00e0 ph\u01b0\u01a1ng th\u1ee9c kh\u00e1c nhau cho c\u00e1c thu\u00ea bao MobiFone.',1,'9281','9281','','','','','','','',0.000000,'','','','','http://mbookstore.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','mFunKid','D\u1ecbch v\u1ee5 mFunKid l\u00e0 c\u1ed5ng gi\u1ea3i tr\u00ed, h\u1ecdc t\u1eadp d\u00e0nh cho tr\u1ebb t\u1eeb 3 \u0111\u1ebfn 11 tu\u1ed5i v\u1edbi nhi\u1ec1u n\u1ed9i dung h\u1ea5p d\u1eabn v\u1ec1 ti\u1ebfng Anh, To\u00e1n h\u1ecdc, \u00c2m nh\u1ea1c, Tr\u00f2 ch\u01a1i,... D\u1ecbch v\u1ee5 gi\u00fap tr\u1ebb c\u00f3 th\u1ec3 v\u1eeba h\u1ecdc v\u1eeba ch\u01a1i, ch\u01a1i m\u00e0 v\u1eabn h\u1ecdc.',1,'9008','9008','','','','','','','',0.000000,'','','','','http://mfunkid.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','BIBIBOOK','BibiBook l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p n\u1ed9i dung s\u00e1ch n\u00f3i v\u00e0 s\u00e1ch n\u00f3i h\u00ecnh v\u1edbi nhi\u1ec1u ch\u1ee7 \u0111\u1ec3 nh\u01b0 truy\u1ec7n c\u1ed5 t\u00edch, v\u0103n h\u1ecdc thi\u1ebfu nhi, kh\u00e1m ph\u00e1 th\u1ebf gi\u1edbi, gi\u00e1o d\u1ee5c,\u2026 d\u00e0nh cho thi\u1ebfu nhi t\u1eeb 3-12 tu\u1ed5i.',1,'9133','9133','','','','','','','',0.000000,'','','','','http://mbookid.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','Clip360','Clip360 l\u00e0 d\u1ecbch v\u1ee5 gi\u00fap thu\u00ea bao MobiFone xem ho\u1eb7c t\u1ea3i video clip tr\u1ef1c ti\u1ebfp, hot, h\u1ea5p d\u1eabn tr\u00ean thi\u1ebft b\u1ecb di \u0111\u1ed9ng.',1,'9082','9082','','','','','','','',0.000000,'','','','','http://clip360.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','An toan giao thong','An to\u00e0n giao th\u00f4ng l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p c\u00e1c ki\u1ebfn th\u1ee9c, c\u00e1c v\u0103n b\u1ea3n ph\u00e1p lu\u1eadt v\u1ec1 giao th\u00f4ng, c\u00e1c k\u1ef9 n\u0103ng tham gia giao th\u00f4ng an to\u00e0n cho c\u00e1c thu\u00ea bao MobiFone',1,'9055','9055','','','','','','','',0.000000,'','','','','http://atgt.mobifone.com.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','mWork','mWorks l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p th\u00f4ng tin c\u1ee7a nhi\u1ec1u ng\u00e0nh ngh\u1ec1, l\u0129nh v\u1ef1c tuy\u1ec3n d\u1ee5ng cho ng\u01b0\u1eddi lao \u0111\u1ed9ng, ng\u01b0\u1eddi t\u00ecm vi\u1ec7c l\u00e0m.',1,'9138','9138','','','','','','','',0.000000,'','','','','http://mworks.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','mBongDa','mBongda l\u00e0 d\u1ecbch v\u1ee5 cung c\u1ea5p c\u00e1c tin t\u1ee9c, s\u1ef1 ki\u1ec7n, video clip, h\u00ecnh \u1ea3nh, Live b\u00f3ng \u0111\u00e1, c\u00e1c Game Show B\u00f3ng \u0111\u00e1,\u2026 m\u1edbi nh\u1ea5t, HOT v\u00e0 h\u1ea5p d\u1eabn nh\u1ea5t, nh\u1eb1m \u0111\u00e1p \u1ee9ng v\u00e0 tho\u1ea3 m\u00e3n nhu c\u1ea7u \u0111am m\u00ea B\u00f3ng \u0111\u00e1 b\u00f3ng \u0111\u00e1 c\u1ee7a c\u00e1c thu\u00ea bao MobiFone.',1,'9085','9085','','','','','','','',0.000000,'','','','','')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','mLaw','mLaw l\u00e0 d\u1ecbch v\u1ee5 gi\u00fap thu\u00ea bao di \u0111\u1ed9ng m\u1ea1ng MobiFone c\u1eadp nh\u1eadt tin t\u1ee9c, th\u00f4ng tin h\u1ec7 th\u1ed1ng v\u0103n b\u1ea3n ph\u00e1p lu\u1eadt, t\u00ecnh hu\u1ed1ng ph\u00e1p lu\u1eadt (tin b\u00e0i, h\u00ecnh \u1ea3nh, audio, videos,\u2026) m\u1ed9t c\u00e1ch \u0111\u01a1n gi\u1ea3n, nhanh ch\u00f3ng, ch\u00ednh x\u00e1c.',1,'9035','9035','','','','','','','',0.000000,'','','','','http://mlaw.vn/')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','B\u00ed m\u1eadt Eva','B\u00ed m\u1eadt Eva l\u00e0 d\u1ecbch v\u1ee5 th\u00f4ng tin gi\u1ea3i tr\u00ed l\u00e0nh m\u1ea1nh v\u00e0 b\u1ed5 \u00edch cho ph\u1ee5 n\u1eef Vi\u1ec7t v\u1edbi n\u1ed9i dung m\u1edbi m\u1ebb, phong ph\u00fa v\u00e0 h\u1ea5p d\u1eabn \u0111\u01b0\u1ee3c cung c\u1ea5p b\u1edfi B\u00e1o Ph\u1ee5 N\u1eef Vi\u1ec7t Nam.',1,'9027','9027','','','','','','','',0.000000,'','','','','http://eva.mobifone.com.vn')",
            "INSERT INTO services(network,name,intro,is_sub,reg_number,un_reg_number,reg_mo,un_reg_mo,success_reg_mt,reg_before_mt,fail_reg_mt,confirm_un_reg_mt,success_un_reg_mt,price,interval,user_guide,requirement,support,reference_url) VALUES ('MOBI','FUNFOOTBALL','FunFootball l\u00e0 d\u1ecbch v\u1ee5 gi\u1ea3i tr\u00ed t\u01b0\u01a1ng t\u00e1c v\u1edbi ch\u1ee7 \u0111\u1ec1 b\u00f3ng \u0111\u00e1 d\u00e0nh cho kh\u00e1ch h\u00e0ng c\u1ee7a MobiFone. Khi \u0111\u0103ng k\u00fd d\u1ecbch v\u1ee5, h\u00e0ng ng\u00e0y kh\u00e1ch h\u00e0ng s\u1ebd \u0111\u01b0\u1ee3c nh\u1eadn c\u00e2u h\u1ecfi qua tin nh\u1eafn k\u00e8m theo c\u00e1c g\u1ee3i \u00fd tr\u1ea3 l\u1eddi (t\u1ed1i \u0111a 05 g\u1ee3i \u00fd/c\u00e2u h\u1ecfi/ng\u00e0y) \u0111\u1ec3 so t\u00e0i hi\u1ec3u bi\u1ebft v\u1ec1 b\u00f3ng \u0111\u00e1 v\u00e0 t\u00edch \u0111i\u1ec3m \u0111\u1ec3 c\u00f3 c\u01a1 h\u1ed9i nh\u1eadn c\u00e1c gi\u1ea3i th\u01b0\u1edfng.',1,'9086','9086','','','','','','','',0.000000,'','','','','')"};

	/**
	 * The one helper shared through getInstance. It is set on the first call and nothing in this
	 * class clears it, so the same helper, and the database object it caches once opened, serves
	 * every caller for the rest of the process. The field is read and written only inside
	 * getInstance.
	 */
	private static PackageDatabaseHelper instance = null;

	/**
	 * Only the row with id 53, run for oldVersion 31 and 32. It sits in its own array and gets its
	 * own try in onUpgrade. That way an upgrade from 31 still gets this row even when a row in
	 * secondaryPrefixRows fails and cuts that earlier loop short.
	 */
	private static final String[] extraPrefixRows = {
			"INSERT into prefixs values(53,'VINA','087'); ",
	};

	/**
	 * Rows for package3g, written with a column list that leaves out id, so SQLite numbers a newly
	 * made table 1, 2, 3 in array order. The 28 rows hold 8 for VIETTEL, 10 for VINA and 10 for
	 * MOBI. Names repeat across networks: M10, M25, M50 and M120 appear under both VINA and MOBI.
	 * A lookup by name alone can therefore return two rows, and only network and name together
	 * pick one. volumn is text such as '50 Mb' or '1.5 Gb', with the unit inside the string, while
	 * cost and cost_extra are real numbers.
	 */
	private static final String[] package3gInserts = {
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MI10','191','MI10','HUY',10000.000000,'50 Mb',1.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MI30','191','MI30','HUY',30000.000000,'200 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MI50','191','MI50','HUY',50000.000000,'450 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','DMAX','191','DMAX','HUY',120000.000000,'1.5 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','DMax200','191','DMAX200','HUY',200000.000000,'3 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MIMAX90','191','MIMAX90','HUY',90000.000000,'1.2 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MIMAXSV','191','MIMAXSV','HUY',50000.000000,'2 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MiMax','191','MIMAX','HUY',70000.000000,'600 Mb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M10','888','DK M10','HUY M10',10000.000000,'50 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M25','888','DK M25','HUY M25',25000.000000,'150 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M50','888','DK M50','HUY M50',50000.000000,'500 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M120','888','DK M120','HUY M120',120000.000000,'1.5 Gb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAX','888','DK MAX','HUY MAX',70000.000000,'600 Mb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAX100','888','DK MAX100','HUY MAX100',100000.000000,'1.2 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAX200','888','DK MAX200','HUY MAX200',200000.000000,'3 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAXS','888','DK MAXS','HUY MAXS',50000.000000,'2 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','EZ50','888','DK EZ50','HUY EZ50',50000.000000,'500 Mb',0.200000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','EZ120','888','DK EZ120','HUY EZ120',120000.000000,'1.5 Gb',0.200000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','MIU90','999','DK MIU90','HUY MIU90',90000.000000,'1 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','MIU','999','DK MIU','HUY MIU',70000.000000,'600 Mb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M120','999','DK M120','HUY M120',120000.000000,'1.5 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','BMIU','999','DK BMIU','HUY BMIU',200000.000000,'3 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M10','999','DK M10','HUY M10',10000.000000,'50 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M25','999','DK M25','HUY M25',25000.000000,'150 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M50','999','DK M50','HUY M50',50000.000000,'450 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','BBU','999','DK BBU','HUY BBU',50000.000000,'300 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','AVD','999','DK AVD','HUY AVD',249000.000000,'500 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','AVDP','999','DK AVDP','HUY AVDP',305000.000000,'1000 Mb',0.500000)",
	};
	
	/**
	 * Returns the shared helper, building it from the given context on the first call. Later calls
	 * return that same object and never use their context argument, so the first caller's context
	 * is the one the helper keeps. Building the helper does not open or create the file; that
	 * waits until a caller asks the helper for a database, which is when onCreate or onUpgrade can
	 * run.
	 */
	public static PackageDatabaseHelper getInstance(Context context){
		// instance is null only until the first call has finished this branch.
		if (instance == null) {
			// The constructor is private, so within this class this is the only line that creates
			// a helper.
			instance = new PackageDatabaseHelper(context);
		}
		// After the first call, every caller receives this same object, whatever context it
		// passed.
		return instance;
	}
	
	/**
	 * Private, so other classes can get a helper only through getInstance.
	 */
	private PackageDatabaseHelper(Context context) {
		// Passes the file name safephone.db, a null cursor factory so queries use the default
		// cursor, and schema version 33. The helper compares 33 with the version stored in the
		// file: 0, a new file, leads to onCreate, and 1 to 32 lead to onUpgrade with newVersion
		// 33. Raising this number is what makes onUpgrade run on existing installs. Any step added
		// there must test for a version below the new number, or it will never run.
		super(context, "safephone.db", null, 33);
	}

	/**
	 * Called once per file, when the stored version is 0; after it returns, the helper writes
	 * version 33 and commits. A new install never goes through onUpgrade, so every table and
	 * column that an upgrade step adds must also appear here, in the same form.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// getVersion reads the version stored in the file. It is still 0 here, because the helper
		// writes 33 only after onCreate returns, so on a new install this line logs "Create
		// database: 0".
		Log.w("safephone", "Create database: " + database.getVersion());
		// The nineteen columns are in the exact order in which the packageSeedSql rows list their
		// values, since those INSERTs give no column list. Adding, removing or moving a column
		// here means editing every seed row and the matching CREATE in the below 31 rebuild. The
		// rows supply their own ids, 1 to 35, which the autoincrement key accepts. In the first
		// row, intra_cost_per_minute is 1590 and intra_cost_per_second is 26.5, and 1590 / 60 =
		// 26.5.
		database.execSQL("create table packages"
				+ "(id integer primary key autoincrement, network text not null, is_prepaid integer, name text not null, intra_cost_per_minute real,intra_cost_per_second real,extra_cost_per_minute real,extra_cost_per_second real,first_block integer,intra_first_block_cost real,extra_first_block_cost real,intra_sms_cost real,extra_sms_cost real,roaming_sms_cost real,monthly_cost real,short_intro text,intro text,is_switchable integer,switch_sms text);");
		// Runs the package rows in array order. Several rows split one number across two string
		// pieces, such as "250,25" + "00,0", which Java joins into 2500,0 before SQLite sees it,
		// so read the joined text when editing a row. Text values sit in single quotes, so an
		// apostrophe added inside one must be written twice. The last row's intro contains
		// backslash-n escapes, which Java turns into real line breaks stored in the column.
		for(String row : packageSeedSql) {
			// execSQL runs one statement per call and throws SQLException when that statement
			// fails. Nothing here catches it, so one bad row aborts onCreate: the helper rolls the
			// transaction back, the file is left with no tables, and onCreate runs again on the
			// next open.
			database.execSQL(row);
		}
		
		// Three columns: id, network, prefix. The prefix rows also give their values without a
		// column list, so they depend on this order too.
		database.execSQL("create table prefixs"
				+ "(id integer primary key autoincrement, network text not null, prefix text not null); ");
		
		// Inserts all 53 rows, ids 1 to 53, including the ones that upgrades from 31 and 32 add
		// separately. Rows are neither grouped by network nor sorted by prefix length. VIETTEL
		// rows, for example, sit at ids 1 to 10 and again at 33, 34, 36 to 38 and 43, so a reader
		// of this table has to query it rather than rely on row order.
		for(String row : allPrefixRows) {
			// The table was made just above and is empty, and no id from 1 to 53 appears twice in
			// allPrefixRows, so no insert here can collide on the primary key.
			database.execSQL(row);
		}
		
		// Created empty, and it already has is_intra and sim_num, the two columns that the below
		// 18 and below 23 steps add to older files. The defaults differ by path. Here is_intra has
		// no default, so a row that omits it stores NULL, while on an upgraded file the ALTER
		// gives it -1. sim_num defaults to 0 on both paths.
		database.execSQL("create table history"
				+ "(id integer primary key autoincrement, _time real, _date text,number text,type integer,cost real,duration integer,content text,origin_id integer,direction integer,name text,is_intra integer,sim_num integer default 0); ");
		// Makes the pair (origin_id, type) unique across history. A second insert with a pair
		// already present fails with a constraint error, unless the caller asks SQLite to ignore
		// or replace the row. SQLite treats NULLs as distinct in a unique index, so rows whose
		// origin_id is NULL never clash with one another. The index must come after history is
		// created. The backquotes are quoting that SQLite accepts for the index name.
		database.execSQL("CREATE UNIQUE INDEX `ori_id_UNIQUE` ON history (origin_id,type);");
		// Twenty-one columns. The last one, priority, defaults to 0 and is left out of every seed
		// INSERT, so each seeded service starts at priority 0. reg_number and un_reg_number are
		// text columns, so seeded values such as '1221.0' and '5039' are stored exactly as
		// written, not as numbers.
		database.execSQL("create table services"
				+ "(id integer primary key autoincrement, network text, name text,intro text,is_sub integer,reg_number text,un_reg_number text,reg_mo text,un_reg_mo text,success_reg_mt text,reg_before_mt text,fail_reg_mt text,confirm_un_reg_mt text,success_un_reg_mt text,price real,interval text,user_guide text,requirement text,support text,reference_url text,priority integer default 0); ");
		// Each service row names its columns, unlike the package rows, so the rows still apply if
		// a column with a default is appended to services. The text was written with backslash-u
		// escapes, which Java decodes at compile time, so the stored strings hold the Vietnamese
		// characters themselves. Some values, such as a few reg_mo entries, contain U+00A0, a
		// no-break space. String.trim() does not remove it, because trim strips only characters up
		// to U+0020.
		for(String row : seedServiceSql) {
			// Rows go in array order, so on a new table the autoincrement ids follow that order
			// starting at 1. As with the packages, a failing row is not caught and rolls back all
			// of onCreate.
			database.execSQL(row);
		}
		
		// Created empty and never seeded. No version-gated step in onUpgrade creates this table;
		// the CREATE TABLE IF NOT EXISTS at the end of onUpgrade adds it, with these same columns,
		// to any upgraded file that lacks it.
		database.execSQL("create table promotions"
				+ "(id integer primary key autoincrement, network text not null, start_time integer, end_time integer, message text);");
		
		// Eight columns after id. network, name, service_number, mo_reg, mo_unreg and volumn are
		// all not null, so an insert missing any of them fails; only cost and cost_extra may be
		// left out.
		database.execSQL("create table package3g"
				+ "(id integer primary key autoincrement, network text not null, name text not null, service_number text not null, mo_reg text not null, mo_unreg text not null, cost real, volumn text not null, cost_extra real); ");
		// Fills package3g from package3gInserts. The rows name their columns, so their order here
		// does not matter to them. As above, a failure aborts all of onCreate.
		for(String row : package3gInserts) {
			// One INSERT per array entry, run as its own statement.
			database.execSQL(row);
		}
		
		// Created empty and never seeded. Each balance exists both as an integer and as text
		// (main_balance and main_balance_text, and likewise for promotion). delta, spent and
		// milestone are plain integers with no default. The below 31 rebuild drops and recreates
		// this table with the same columns, which empties it.
		database.execSQL("create table balance"
				+ "(id integer primary key autoincrement, time integer, main_balance integer, promotion_balance integer, main_balance_text text , promotion_balance_text text,delta integer, spent integer, milestone integer  );");
		// Made here with all nine data columns at once, including is_readed, service_code,
		// customer_code, sub_service_code and message_title. On older files, the steps for below
		// 21, below 25, below 31 and the final step add these columns one at a time.
		database.execSQL("create table messages"
				+ "(id integer primary key autoincrement, time real, type text , content text,user_id integer, is_readed integer, service_code text,customer_code text,sub_service_code text, message_title text  );");
		// Four columns. The table is created empty here, and on an upgrade from below 31 it is
		// dropped and recreated empty, so no row in it survives such an upgrade.
		database.execSQL("create table sync"
				+ "(id integer primary key autoincrement, time real, number text , content text );");
		// Includes type, which the below 26 step adds to older files. received, transmitted and
		// total are real rather than integer, and type has no default, so a row that omits it
		// stores NULL.
		database.execSQL("create table data_usage"
				+ "(id integer primary key autoincrement, start_time real, update_time real, received real, transmitted real, total real, last_boot_received real, last_boot_transmitted real,period_start_time real ,type int  ); ");
		// The last table created. The below 27 step makes the same table on an upgrade. No column
		// here has a default, so an insert that leaves a column out stores NULL in it.
		database.execSQL("create table data_analytics"
				+ "(id integer primary key autoincrement, checkpoint_time real, datarx_checkpoint real, datatx_checkpoint real, allrx_checkpoint real, alltx_checkpoint real, datarx real, datatx real, wifirx real, wifitx real, roamrx real, roamtx real ); ");
	}

	/**
	 * Called with oldVersion from 1 to 32 and newVersion 33. Each if tests oldVersion on its own,
	 * with no else, so one call runs every step whose test holds, from top to bottom. For
	 * oldVersion 20, that is the below 31 rebuild, then the steps for below 21, 23, 24, 25, 26, 27
	 * and 31, then the three final steps; the below 18 and below 19 steps are skipped. newVersion
	 * is only logged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This text is logged on every upgrade. What is actually dropped depends on oldVersion:
		// from 31 or 32 nothing is dropped, and below 31 only the six tables in the next block
		// lose their rows. history, messages, data_usage, data_analytics and promotions keep
		// theirs on every path.
		Log.w(PackageDatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Drops the six tables that are seeded from the arrays or recreated empty, then makes each
		// one again in its own try. The drops are outside any try. DROP TABLE IF EXISTS does not
		// fail when a table is missing, and any exception that did escape would leave onUpgrade
		// and roll everything back. history, messages, data_usage and data_analytics are not
		// touched here, so their rows carry over.
		if(oldVersion < 31){
			// Dropping everything before recreating anything means the creates below never meet an
			// old table of the same name. The seed rows therefore go into empty tables, and their
			// explicit ids (packages 1 to 35, prefixs 1 to 53) cannot collide with old rows.
			db.execSQL("DROP TABLE IF EXISTS sync");
			// packages comes back holding only the 35 seed rows below; any other row it held is
			// gone.
			db.execSQL("DROP TABLE IF EXISTS packages");
			// prefixs is refilled from allPrefixRows, all 53 rows. The later steps for oldVersion
			// 31 and 32 test with ==, so they stay off this path and do not insert ids 43 to 53 a
			// second time.
			db.execSQL("DROP TABLE IF EXISTS prefixs");
			// services is rebuilt with priority defaulting to 0, so any priority set on an old row
			// is lost along with the row.
			db.execSQL("DROP TABLE IF EXISTS services");
			// package3g comes back holding only its 28 seed rows.
			db.execSQL("DROP TABLE IF EXISTS package3g");
			// balance is recreated empty and never reseeded, so every row it held before the
			// upgrade is lost.
			db.execSQL("DROP TABLE IF EXISTS balance");
			
			
			// Each create sits in its own try, so a failure to make one table is printed and the
			// rest of the rebuild still runs. The transaction then commits whatever did succeed.
			try{
				// sync is recreated with the same four columns as in onCreate and left empty. The
				// below 24 step later tries this same create; on this path the table exists by
				// then, so that attempt fails and is caught.
				db.execSQL("create table sync"
						+ "(id integer primary key autoincrement, time real, number text , content text );");
			}catch(Exception e){
				// printStackTrace only writes the error to standard error. No flag is set and
				// nothing is retried, so onUpgrade carries on and the file still ends at version
				// 33.
				e.printStackTrace();
			}
			
			// The create and the seeding share one try, unlike sync and balance, which have
			// nothing to seed.
			try{
				// Same column list as in onCreate. The package seed rows rely on this exact order,
				// so the two CREATE texts must stay identical.
				db.execSQL("create table packages"
						+ "(id integer primary key autoincrement, network text not null, is_prepaid integer, name text not null, intra_cost_per_minute real,intra_cost_per_second real,extra_cost_per_minute real,extra_cost_per_second real,first_block integer,intra_first_block_cost real,extra_first_block_cost real,intra_sms_cost real,extra_sms_cost real,roaming_sms_cost real,monthly_cost real,short_intro text,intro text,is_switchable integer,switch_sms text);");
				// If the create above failed, the jump to the catch skips this loop instead of
				// inserting into a missing table. If a row fails, the rows after it are skipped
				// and the ones before it stay.
				for(String row : packageSeedSql) {
					// Each package row runs as its own statement, in array order.
					db.execSQL(row);
				}
			}catch(Exception e){
				// A failure here leaves packages missing or partly filled. onUpgrade runs once per
				// version change and onCreate only for a new file, so nothing in this class fills
				// the table again later.
				e.printStackTrace();
			}
			
			// Same pattern as packages: create and seed together, so a failed create skips the
			// inserts.
			try{
				// Same three columns as in onCreate; the prefix rows give no column list and
				// depend on this order.
				db.execSQL("create table prefixs"
						+ "(id integer primary key autoincrement, network text not null, prefix text not null); ");
				// All 53 rows go in here, so a file upgraded from below 31 already holds ids 43 to
				// 53 when it reaches the later prefix steps. Those steps need oldVersion == 31 or
				// == 32, so they do not run here.
				for(String row : allPrefixRows) {
					// Each row carries its own id; the table is empty at this point, so no id can
					// collide.
					db.execSQL(row);
				}
			}catch(Exception e){
				// If one prefix row fails, the rows after it are missing from the table, and no
				// later step adds them back on this path.
				e.printStackTrace();
			}
			
			// services is seeded in the same try as its create, so a failed create leaves the
			// table absent and unseeded.
			try{
				// Includes priority with default 0, as in onCreate. The seed rows name their
				// columns, so they would still apply if this list gained a column with a default.
				db.execSQL("create table services"
						+ "(id integer primary key autoincrement, network text, name text,intro text,is_sub integer,reg_number text,un_reg_number text,reg_mo text,un_reg_mo text,success_reg_mt text,reg_before_mt text,fail_reg_mt text,confirm_un_reg_mt text,success_un_reg_mt text,price real,interval text,user_guide text,requirement text,support text,reference_url text,priority integer default 0); ");
				// Runs the same service rows as onCreate, in the same order, so ids start at 1
				// again on the rebuilt table.
				for(String row : seedServiceSql) {
					// A single statement per row; an error jumps out of the loop to the catch
					// below.
					db.execSQL(row);
				}
			}catch(Exception e){
				// A failure leaves services partly seeded or missing, and the rest of onUpgrade
				// carries on regardless.
				e.printStackTrace();
			}
			
			// package3g is rebuilt in the same way: create, then seed, in one try.
			try{
				// The six not-null columns match onCreate, and the seed rows fill every one of
				// them.
				db.execSQL("create table package3g"
						+ "(id integer primary key autoincrement, network text not null, name text not null, service_number text not null, mo_reg text not null, mo_unreg text not null, cost real, volumn text not null, cost_extra real); ");
				// The 28 rows go in by column name, in array order.
				for(String row : package3gInserts) {
					// Each INSERT runs alone; the first failure ends the loop.
					db.execSQL(row);
				}
			}catch(Exception e){
				// Errors are printed and the upgrade continues with the balance table.
				e.printStackTrace();
			}
			
			// balance has nothing to seed, so only the create sits in this try.
			try{
				// Same columns as in onCreate; the table starts empty.
				db.execSQL("create table balance"
						+ "(id integer primary key autoincrement, time integer, main_balance integer, promotion_balance integer, main_balance_text text , promotion_balance_text text,delta integer, spent integer, milestone integer  );");
			}catch(Exception e){
				// Last statement of the below 31 rebuild; the steps that follow act on history,
				// messages, data_usage and data_analytics, which this block leaves alone.
				e.printStackTrace();
			}
		}
		
		// Adds is_intra to history for files older than 18.
		if (oldVersion < 18) {
			// A file whose history already has is_intra makes this ALTER fail; the catch keeps the
			// rest of onUpgrade running.
			try {
				// DEFAULT -1 applies to every existing row at once, without SQLite rewriting them.
				// This differs from onCreate, where is_intra has no default and missing values are
				// NULL.
				db.execSQL("ALTER TABLE history ADD COLUMN is_intra integer DEFAULT -1;");
			} catch (Exception e) {
				// If history does not exist, the ALTER fails here too and is only printed.
				e.printStackTrace();
			}
		}
		// Creates messages with its full current column list, for files older than 19. Files from
		// 19 on keep their messages table as it is, and the later steps add its newer columns.
		if(oldVersion < 19){
			// The create has its own try, so a file that already has messages does not stop the
			// steps below.
			try{
			// This create already includes is_readed, service_code, customer_code, message_title
			// and sub_service_code. For a file that came through here, every ALTER on messages
			// further down therefore fails with a duplicate column error, and each of those is
			// caught.
			db.execSQL("create table messages"
					+ "(id integer primary key autoincrement, time real, type text , content text,user_id integer, is_readed integer, service_code text,customer_code text,sub_service_code text, message_title text  );");
			}catch(Exception e){
				// When messages already exists, the create fails here and the existing table is
				// left unchanged.
				e.printStackTrace();
			}
		}
		
		// Each statement has its own try, so an ALTER that hits an existing column (messages made
		// by the step at 19) does not skip the data_usage create.
		if(oldVersion < 21){
			// Starts the below 21 step. The ALTER and the create each have a try, as the comment
			// above explains.
			try {
				// Existing rows in messages read 0 for is_readed, the same default onCreate
				// declares.
				db.execSQL("ALTER TABLE messages ADD COLUMN is_readed integer DEFAULT 0;");
			} catch (Exception e) {
				// A duplicate column error lands here when messages came from the below 19 create
				// in this same call.
				e.printStackTrace();
			}
			// Makes data_usage for files older than 21.
			try {
				// The table is made with the type column, so the below 26 step later finds it
				// already present; its ALTER fails and is caught.
				db.execSQL("create table data_usage"
						+ "(id integer primary key autoincrement, start_time real, update_time real, received real, transmitted real, total real, last_boot_received real, last_boot_transmitted real,period_start_time real ,type int  ); ");
			} catch (Exception e) {
				// If data_usage already exists, this create fails and the old table stays as it
				// was.
				e.printStackTrace();
			}
		}
		
		// Adds sim_num to history for files older than 23.
		if(oldVersion < 23){
			// The default 0 matches onCreate, so code reading history sees 0 on rows written
			// before the column existed.
			try {
				db.execSQL("ALTER TABLE history ADD COLUMN sim_num integer DEFAULT 0;");
			} catch (Exception e) {
				// Fails and is caught when history already has sim_num or when history is missing.
				e.printStackTrace();
			}
		}
		
		// Creates sync for files older than 24. Every version below 24 is also below 31, so the
		// rebuild has already tried this create on this path. When that attempt succeeded, the
		// table exists and this one fails and is caught.
		if(oldVersion < 24){
			// Its own try, so a failure here does not skip the messages columns in the next step.
			try{
				// Same four columns as in onCreate and in the rebuild.
				db.execSQL("create table sync"
						+ "(id integer primary key autoincrement, time real, number text , content text );");
			}catch(Exception e){
				// The usual outcome on this path: "table sync already exists", printed and
				// ignored.
				e.printStackTrace();
			}
		}
		
		// Adds two messages columns for files older than 25.
		if (oldVersion < 25) {
			// Each column gets its own try, so a file that already has service_code still gets
			// customer_code.
			try {
				// Both new columns take NULL in existing rows, since neither declares a default.
				db.execSQL("ALTER TABLE messages ADD COLUMN service_code text;");
			} catch (Exception e) {
				// Fails and is caught when messages already has service_code, for example after
				// the below 19 create.
				e.printStackTrace();
			}
			// Runs whether or not the service_code ALTER succeeded.
			try {
				// Same duplicate-column behaviour as the ALTER above.
				db.execSQL("ALTER TABLE messages ADD COLUMN customer_code text;");
			} catch (Exception e) {
				// After this step, customer_code exists whichever way messages was made.
				e.printStackTrace();
			}
		}
		
		// Adds type to data_usage for files older than 26.
		if (oldVersion < 26) {
			// Fails and is caught when data_usage was made with type, which includes the below 21
			// create in this same call.
			try {
				// No default is given, so existing rows get NULL for type. onCreate likewise gives
				// no default, so code reading type has to handle NULL on both paths.
				db.execSQL("ALTER TABLE data_usage ADD COLUMN type int;");
			} catch (Exception e) {
				// A missing data_usage table also ends up here, printed and ignored.
				e.printStackTrace();
			}
		}
		
		// Makes data_analytics for files older than 27.
		if (oldVersion < 27) {
			// On its own try, so a failure does not stop the message_title step.
			try {
				// Same columns as in onCreate, none with a default.
				db.execSQL("create table data_analytics"
						+ "(id integer primary key autoincrement, checkpoint_time real, datarx_checkpoint real, datatx_checkpoint real, allrx_checkpoint real, alltx_checkpoint real, datarx real, datatx real, wifirx real, wifitx real, roamrx real, roamtx real ); ");
			} catch (Exception e) {
				// If the file already has data_analytics, the create fails here and the existing
				// table stays.
				e.printStackTrace();
			}
		}
		
		// Runs for every oldVersion below 31; where messages already has the column, the ALTER is
		// caught.
		if (oldVersion < 31) {
			// Its own try, so a duplicate column error does not reach the prefix steps below.
			try {
				// message_title takes NULL in existing rows, since it has no default.
				db.execSQL("ALTER TABLE messages ADD COLUMN message_title text;");
			} catch (Exception e) {
				// Fails and is caught for messages tables that already have message_title.
				e.printStackTrace();
			}
		}
		
		// Only upgrades from exactly 31 take this step. A file below 31 got these rows from the
		// full allPrefixRows load in the rebuild, and a file at 32 skips this step.
		if(oldVersion == 31){
			// One try around the whole loop, not one per row.
			try{
				// All ten inserts share that try. If id 43 is already in prefixs, its insert
				// breaks the primary key and throws, and ids 44 to 52 are then not attempted at
				// all.
				for(String row : secondaryPrefixRows){
					// Each row names its id and network, exactly as in allPrefixRows.
					db.execSQL(row);
				}
			}catch(Exception e){
				// Reached on the first failing row; the rows before it stay in the table.
				e.printStackTrace();
			}
		}
		// Upgrades from 31 and 32 both lack id 53.
		if(oldVersion == 31 || oldVersion == 32){
			// Row 53 for both 31 and 32. An upgrade from 31 reaches it right after the block
			// above, in a separate try, so it is attempted even if that block stopped early.
			try{
				// A single row, but looped like the others so that rows added to extraPrefixRows
				// would run here too.
				for(String row : extraPrefixRows){
					// Throws if id 53 is already present, since the row supplies its own primary
					// key.
					db.execSQL(row);
				}
			}catch(Exception e){
				// A failure here leaves prefixs without id 53 and is only printed.
				e.printStackTrace();
			}
		}

		// Tables and columns that onCreate has but no step above adds: the promotions table, the
		// history index that keeps one row per log entry, and messages.sub_service_code. Each
		// is skipped (or caught) when the file already has it.
		db.execSQL("CREATE TABLE IF NOT EXISTS promotions"
				+ "(id integer primary key autoincrement, network text not null, start_time integer, end_time integer, message text);");
		// The promotions create just above has no try; IF NOT EXISTS keeps it from failing on
		// files that have the table, and any other error from it would roll back the whole
		// upgrade. This index, by contrast, is caught.
		try {
			// If history already holds two rows with the same origin_id and type, building the
			// unique index fails. The catch then leaves history without the index, and later
			// inserts of a repeated pair succeed. If history does not exist, the statement fails
			// and is caught the same way.
			db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `ori_id_UNIQUE` ON history (origin_id,type);");
		} catch (Exception e) {
			// Printed only; the last step still runs.
			e.printStackTrace();
		}
		// Runs on every upgrade. Files whose messages came from onCreate or from the below 19
		// create already have sub_service_code, so this ALTER fails and is caught; older messages
		// tables gain the column with NULL in existing rows.
		try {
			// sub_service_code has no default, the same as in onCreate.
			db.execSQL("ALTER TABLE messages ADD COLUMN sub_service_code text;");
		} catch (Exception e) {
			// The last statement of onUpgrade. Once it returns without an uncaught exception, the
			// helper writes version 33 and commits, so none of these steps runs again on this
			// file.
			e.printStackTrace();
		}
	}

}
