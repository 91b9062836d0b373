package com.peltelix.database;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the SQL that seeds the packages table with one row per package. Each array element is a
 * single complete INSERT statement ending in a semicolon.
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
}
